/*
 * Factory for the build-specific pieces the app asks for: a GCM-backed push service manager and
 * the intent for the first screen shown at launch.
 */
package flipboard;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.activities.FirstLaunchCoverActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gcm.GCMPushServiceManager;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;

public class FlavorModule {

    public static PushServiceManager createPushServiceManager(Context context) {
        return new GCMPushServiceManager(context);
    }

    public static Intent createFirstLaunchIntent(Context context) {
        // The cover screen appears only on a true first launch with the skip flag off; in every
        // other case the user goes straight to category picking.
        if (FlipboardApplication.instance.skipFirstLaunchCover || !FlipboardManager.instance.isFirstLaunch()) {
            return new Intent(context, FirstLaunchCategoryPickerActivity.class);
        } else {
            return new Intent(context, FirstLaunchCoverActivity.class);
        }
    }
}
