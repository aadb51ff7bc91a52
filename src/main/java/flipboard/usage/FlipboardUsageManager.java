package flipboard.usage;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

/**
 * Records usage that is not tied to one event's data, such as states the app should never reach.
 */
public class FlipboardUsageManager {

    static final Log log = Log.getLog("usage");

    public static void trackEvent(UsageEvent.EventAction action, String details) {
        log.info("%s: %s", action, details);
    }
}
