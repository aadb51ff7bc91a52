package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * The app's settings for the crash reports HockeySDK saves: its defaults.
 */
public class FlCrashListener extends CrashManagerListener {
}
