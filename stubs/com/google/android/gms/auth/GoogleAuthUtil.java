/*
 * Stand-in for Google Play services' GoogleAuthUtil (Google sign-in tokens; Play services are not on this
 * machine). Members under the minified names the app calls.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    /** clearToken: the stand-in keeps no token cache, so there is nothing to clear. */
    public static void a(Context context, String token) throws GoogleAuthException, IOException {
    }
}
