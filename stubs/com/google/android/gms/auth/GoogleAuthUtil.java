/*
 * Stand-in for Google Play services' GoogleAuthUtil (Google sign-in tokens; Play services are not on this
 * machine).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    /** The stand-in keeps no token cache, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }

    /** The OAuth token of the account for the scopes; the stand-in's token stands for the account alone. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return "google-" + accountName;
    }
}
