package flipboard.gcm;

import android.content.Context;

import flipboard.service.PushServiceManager;

/**
 * The Google Cloud Messaging flavour of the push service. Registering needs Play services,
 * which no machine here has, so it holds only what the app calls.
 */
public class GCMPushServiceManager extends PushServiceManager {

    public GCMPushServiceManager(Context context) {
    }
}
