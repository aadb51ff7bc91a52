package flipboard.usage;

import flipboard.toolbox.usage.UsageEvent;

/**
 * Makes the usage events several screens send.
 */
public class UsageHelper {

    /** The user began to share (flip) something; navFrom tells where from. */
    public static UsageEvent createShareEvent(String navFrom) {
        return UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.nav_from, navFrom);
    }
}
