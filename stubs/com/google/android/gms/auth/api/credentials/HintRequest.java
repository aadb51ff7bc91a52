/*
 * Stand-in for Google Play services' HintRequest: asks the Smart Lock picker for an e-mail or phone hint. Members
 * under the minified names the app calls.
 */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {

    public final boolean emailAddressIdentifierSupported;
    public final String[] accountTypes;
    public final CredentialPickerConfig pickerConfig;

    /** The builder's inlined build(). */
    public HintRequest(Builder builder, byte unused) {
        emailAddressIdentifierSupported = builder.a;
        accountTypes = builder.c;
        pickerConfig = builder.d;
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
