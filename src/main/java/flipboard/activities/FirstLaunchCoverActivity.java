/*
 * Shows the first-launch cover. Its get-started button clears the first-launch state, opens the
 * category picker and finishes the cover, so pressing back in the picker does not return here.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * The cover shown on a real first launch; it leads to the category picker.
 */
public class FirstLaunchCoverActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_launch_cover);
        findViewById(R.id.first_launch_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker clears this state once more when its Continue is pressed.
                FlipboardManager.instance.clearFirstLaunch();
                startActivity(new android.content.Intent(FirstLaunchCoverActivity.this, FirstLaunchCategoryPickerActivity.class));
                finish();
            }
        });
    }
}
