/*
 * Stand-in for Google Play services' IdToken: an account type and the ID token (field c) it vouches with.
 */
package com.google.android.gms.auth.api.credentials;

public class IdToken {

    /** The account type. */
    public final String b;
    /** The ID token. */
    public final String c;

    public IdToken(String accountType, String idToken) {
        b = accountType;
        c = idToken;
    }
}
