/*
 * Stand-in for Google Play services' HintRequest: asks the Smart Lock picker for an e-mail or phone hint (the
 * stand-in's picker takes no options).
 */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {

    /** The builder's inlined build(). */
    public HintRequest(Builder builder, byte unused) {
    }

    public static class Builder {
        public boolean emailAddressIdentifierSupported;
        public boolean phoneNumberIdentifierSupported;
        public String[] accountTypes;
        public CredentialPickerConfig hintPickerConfig;
    }
}
