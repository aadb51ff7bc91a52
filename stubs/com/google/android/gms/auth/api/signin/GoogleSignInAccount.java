/*
 * Stand-in for Google Play services' GoogleSignInAccount: the account Google sign-in signed in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }
}
