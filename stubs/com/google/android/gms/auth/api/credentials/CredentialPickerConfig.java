/*
 * Stand-in for Google Play services' CredentialPickerConfig: how the Smart Lock picker shows (the stand-in's picker
 * takes no options).
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    public static class Builder {
        public boolean showAddAccountButton;
        /** The picker is for a new account. */
        public boolean forNewAccount;

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig();
        }
    }
}
