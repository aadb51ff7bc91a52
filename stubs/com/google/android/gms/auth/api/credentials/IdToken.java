/*
 * Stand-in for Google Play services' IdToken: an account type and the ID token it vouches with.
 */
package com.google.android.gms.auth.api.credentials;

public class IdToken {

    public final String accountType;
    public final String idToken;

    public IdToken(String accountType, String idToken) {
        this.accountType = accountType;
        this.idToken = idToken;
    }
}
