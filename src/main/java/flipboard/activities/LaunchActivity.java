package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;

import flipboard.FlavorModule;

/**
 * The launcher: it opens the first-launch screen that FlavorModule chooses, then finishes.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(FlavorModule.createFirstLaunchIntent(this));
        finish();
    }
}
