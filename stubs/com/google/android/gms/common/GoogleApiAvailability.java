/*
 * Stand-in for Google Play services' GoogleApiAvailability (Play services are not on this machine): it answers
 * that they are available, so the sign-in stand-ins beside it run. Members under the minified names the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    /** getInstance */
    public static GoogleApiAvailability a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable */
    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
