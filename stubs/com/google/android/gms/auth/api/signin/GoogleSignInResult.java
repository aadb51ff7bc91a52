/*
 * Stand-in for Google Play services' GoogleSignInResult: the status of a Google sign-in and the account it signed
 * in.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    public final Status status;
    public final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.status = status;
        this.signInAccount = account;
    }
}
