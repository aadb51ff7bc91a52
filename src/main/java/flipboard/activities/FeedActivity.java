package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.model.Invite;
import flipboard.service.Section;

/**
 * A screen that shows a section in a SectionFragment: the section of its "sid" extra (with, for a section the
 * user has not got, its "title", "service" and "image"), and with an "extra_invite" extra (an Invite's string
 * form) the invite to contribute to it. The sign-up that an invite asks for (request 7737) hands the invite back,
 * to be accepted.
 */
public class FeedActivity extends FlipboardActivity {

    public static final int REQUEST_INVITE_SIGN_UP = 7737;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        SectionActivity.showSection(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.section_content, SectionFragment.newInstance(sid,
                    getIntent().getStringExtra(EXTRA_NAV_FROM), getIntent().getStringExtra("extra_invite"))).commit();
        }
    }

    /** Fetches the section of this remote id anew; the pages show what comes. */
    public void refreshSection(String remoteId) {
        Section refreshed = flipboardManager.user.findSection(remoteId);
        if (refreshed != null) {
            refreshed.fetchNew(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INVITE_SIGN_UP && resultCode == Activity.RESULT_OK && data != null) {
            Invite invite = Invite.fromString(data.getStringExtra("extra_invite"));
            SectionFragment fragment = (SectionFragment) getSupportFragmentManager().findFragmentById(R.id.section_content);
            if (invite != null && fragment != null) {
                fragment.acceptInvite(invite);
            }
        }
    }

    @Override
    public String getUsageName() {
        return "feed";
    }
}
