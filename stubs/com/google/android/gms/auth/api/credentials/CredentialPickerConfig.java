/*
 * Stand-in for Google Play services' CredentialPickerConfig: how the Smart Lock picker shows (the stand-in's picker
 * takes no options). Members under the minified names the app calls.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    public static class Builder {
        /** Show the add-account button. */
        public boolean a;
        /** The picker is for a new account. */
        public boolean b;

        /** build */
        public CredentialPickerConfig a() {
            return new CredentialPickerConfig();
        }
    }
}
