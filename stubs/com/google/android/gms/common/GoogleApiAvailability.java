/*
 * Stand-in for Google Play services' GoogleApiAvailability (Play services are not on this machine): it answers
 * that they are available, so the sign-in stand-ins beside it run.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
