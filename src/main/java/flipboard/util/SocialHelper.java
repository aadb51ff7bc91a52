package flipboard.util;

import flipboard.service.FlipboardManager;

/**
 * The user's social actions on items.
 */
public class SocialHelper {

    /** Sharing (flipping into magazines) needs the app's own account. */
    public static boolean canShare() {
        return !FlipboardManager.instance.user.hasNoFlipboardAccount();
    }
}
