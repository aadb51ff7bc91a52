/*
 * Stand-in for Google Play services' HintRequest: asks the Smart Lock picker for an e-mail or phone hint (the
 * stand-in's picker takes no options). Members under the minified names the app calls.
 */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {

    /** The builder's inlined build(). */
    public HintRequest(Builder builder, byte unused) {
    }

    public static class Builder {
        /** E-mail addresses supported as identifiers. */
        public boolean a;
        /** Phone numbers supported as identifiers. */
        public boolean b;
        public String[] c;
        public CredentialPickerConfig d;
    }
}
