/*
 * Stand-in for Google Play services' GoogleSignInApi: its sign-in screen hands back the chosen Google account's
 * e-mail (extra "email"), or nothing when the person cancels.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    /** The person left the sign-in screen. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /** Signs the client's Google account out; the stand-in holds no session, so it always succeeds. */
    public Status signOut(GoogleApiClient client) {
        return new Status(Status.SUCCESS, null);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, null));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email), new Status(Status.SUCCESS, null));
    }
}
