/*
 * Checks which screen LaunchActivity opens. launch() runs the activity through setup and reads the
 * class name of the next activity the application was asked to start. Tests change shared
 * singleton state between launches, so the order of the steps in each test matters.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Reads the application's queue of started intents, so each call takes the entry its own
     * launch added; if nothing was started, next is null and the call throws NullPointerException.
     */
    private String launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void aFirstLaunchOpensTheCover() {
        assertEquals(FirstLaunchCoverActivity.class.getName(), launch());
    }

    @Test
    public void laterLaunchesAndTheSkipFlagOpenThePicker() {
        // The flag lives on the shared application instance, so it is turned off again before the
        // second launch; that way only clearFirstLaunch decides the second outcome.
        FlipboardApplication.instance.skipFirstLaunchCover = true;
        assertEquals(FirstLaunchCategoryPickerActivity.class.getName(), launch());
        FlipboardApplication.instance.skipFirstLaunchCover = false;
        FlipboardManager.instance.clearFirstLaunch();
        assertEquals(FirstLaunchCategoryPickerActivity.class.getName(), launch());
    }
}
