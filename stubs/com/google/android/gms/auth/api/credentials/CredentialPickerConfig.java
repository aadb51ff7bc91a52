/*
 * Stand-in for Google Play services' CredentialPickerConfig: how the Smart Lock picker shows. Members under the
 * minified names the app calls.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    public final boolean showAddAccountButton;
    public final boolean forNewAccount;

    CredentialPickerConfig(Builder builder) {
        showAddAccountButton = builder.a;
        forNewAccount = builder.b;
    }

    public static class Builder {
        /** Show the add-account button. */
        public boolean a;
        /** The picker is for a new account. */
        public boolean b;

        /** build */
        public CredentialPickerConfig a() {
            return new CredentialPickerConfig(this);
        }
    }
}
