package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * The app's settings for the crash reports HockeySDK saves: a report carries the description the app gives.
 */
public class FlCrashListener extends CrashManagerListener {

    /** What the report tells of the app's state; none by default. */
    public String getCrashDescription() {
        return null;
    }

    @Override
    public String getDescription() {
        return getCrashDescription();
    }
}
