package flipboard.service;

import android.content.Intent;

import flipboard.model.FeedItem;

/**
 * Sharing to Facebook Messenger. It is active when the app was opened from Messenger to answer a message with an
 * item; this app is never opened that way, so items are shared the usual way.
 */
public class FacebookMessengerProxy {

    public static boolean isActive;

    /** Hands the item's address to Messenger. */
    public static void shareToMessenger(Section section, FeedItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.facebook.orca")
                .putExtra(Intent.EXTRA_TEXT, item.getPrimaryItem().sourceURL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FlipboardManager.instance.appContext.startActivity(intent);
    }
}
