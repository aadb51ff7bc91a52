package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.section.SectionViewFragment;

import flipboard.service.Section;

/**
 * The screen of one section, opened by ActivityUtil.openSection with the section's id ("sid") and, for a
 * section the user has not got, its title, service and image. It shows the section's title and its pages.
 */
public class SectionActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        showSection(this);
        if (savedInstanceState == null) {
            String navFrom = getIntent().getStringExtra(EXTRA_NAV_FROM);
            getSupportFragmentManager().beginTransaction().add(R.id.section_content,
                    SectionViewFragment.Companion.newInstance(sid, navFrom != null ? navFrom : "section", false)).commit();
        }
    }

    /**
     * Finds the section of the activity's "sid" extra, or adds it as a temporary section (from the "title", "service"
     * and "image" extras) when the user has not got it; the activity takes its title and an empty section_content frame.
     */
    static void showSection(FlipboardActivity activity) {
        Intent intent = activity.getIntent();
        String sid = intent.getStringExtra("sid");
        Section section = activity.flipboardManager.user.findSection(sid);
        if (section == null) {
            section = new Section(sid, intent.getStringExtra("title"), intent.getStringExtra("service"),
                    intent.getStringExtra("image"), false);
            activity.flipboardManager.user.addTempSection(section);
        }
        activity.setTitle(section.getTitle());
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.section_content);
        activity.setContentView(content);
    }

    @Override
    public String getUsageName() {
        return "section";
    }
}
