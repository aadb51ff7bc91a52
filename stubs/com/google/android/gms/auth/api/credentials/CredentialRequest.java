/*
 * Stand-in for Google Play services' CredentialRequest: which saved Smart Lock credentials to ask for (the
 * stand-in hands back any saved one).
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    /** The builder's inlined build(). */
    public CredentialRequest(Builder builder, byte unused) {
    }

    public static class Builder {
        /** Credentials with passwords are asked for. */
        public boolean passwordLoginSupported;
        /** The account types of the identity providers asked for. */
        public String[] accountTypes;
    }
}
