package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * A screen that shows one fragment, chosen by the extra "generic_fragment_type" and made from the other extras:
 * 19 is the likes or shares of an item (SocialInfoFragment, extras "type", "sid" and "item_id_string").
 */
public class GenericFragmentActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getInt("generic_fragment_type") != 19) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            Fragment fragment = SocialInfoFragment.newInstance(extras.getString("type"), extras.getString("sid"), extras.getString("item_id_string"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public String getUsageName() {
        return "generic_fragment";
    }
}
