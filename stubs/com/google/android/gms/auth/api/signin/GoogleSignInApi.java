/*
 * Stand-in for Google Play services' GoogleSignInApi.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /** Signs the client's Google account out; the stand-in holds no session, so it always succeeds. */
    public Status signOut(GoogleApiClient client) {
        return new Status(Status.SUCCESS, null);
    }
}
