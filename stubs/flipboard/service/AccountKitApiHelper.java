/*
 * Stand-in for Facebook Account Kit, which the app reaches through AccountKitApiHelper (sign-in with a phone number
 * or an e-mail address; its SDK needs Facebook's servers). Its login screen (ACTION_LOGIN), started for request 131,
 * hands back the access token as the extra "access_token", or nothing when the person backs out.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;

public class AccountKitApiHelper {

    public static final String ACTION_LOGIN = "com.facebook.accountkit.LOGIN";

    /** Readies Account Kit for the screen; the stand-in has nothing to ready. */
    public AccountKitApiHelper(Activity activity) {
    }

    public static void launchLogin(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), 131);
    }

    public static String parseAccessToken(Intent data) {
        return data == null ? null : data.getStringExtra("access_token");
    }
}
