/*
 * Stand-in for Google Play services' CredentialRequest: which saved Smart Lock credentials to ask for. Members under
 * the minified names the app calls.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    public final boolean passwordLoginSupported;
    public final String[] accountTypes;

    /** The builder's inlined build(). */
    public CredentialRequest(Builder builder, byte unused) {
        passwordLoginSupported = builder.a;
        accountTypes = builder.b;
    }

    public static class Builder {
        /** Credentials with passwords are asked for. */
        public boolean a;
        /** The account types of the identity providers asked for. */
        public String[] b;
    }
}
