/*
 * Stand-in for Google Play services' GoogleSignInAccount: the account Google sign-in signed in (e = its e-mail).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public final String e;

    public GoogleSignInAccount(String email) {
        e = email;
    }
}
