/*
 * Stand-in for Google Play services' GoogleSignInResult: the status of a Google sign-in and the account it signed
 * in (a = the status, b = the account).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    public final Status a;
    public final GoogleSignInAccount b;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        a = status;
        b = account;
    }
}
