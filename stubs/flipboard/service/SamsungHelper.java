/*
 * Stand-in for the Samsung account service, which the app reaches through SamsungHelper (its SDK needs the Samsung
 * account app and Samsung's servers). The device has the service. Its check screen (ACTION_CHECK, request 134)
 * tells whether the person registered (the extra "registered"); its login screen (ACTION_LOGIN, request 135) hands
 * back the access token and the person's Samsung user id (extras "access_token" and "user_id").
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SamsungHelper {

    public static final String ACTION_CHECK = "com.samsung.account.CHECK_SERVICE";
    public static final String ACTION_LOGIN = "com.samsung.account.LOGIN";

    public static boolean isSupported(Context context) {
        return true;
    }

    /** Asks whether the person registered with the service; the answer comes as request 134. */
    public static void checkServiceRegistered(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_CHECK), 134);
    }

    public static boolean isServiceRegistered(Intent data) {
        return data != null && data.getBooleanExtra("registered", false);
    }

    public static void requestLogin(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), 135);
    }

    public static String getAccessToken(Intent data) {
        return data.getStringExtra("access_token");
    }

    public static String getUserId(Intent data) {
        return data.getStringExtra("user_id");
    }
}
