/*
 * Stand-in for Google Play services' GoogleSignInOptions: the options Google sign-in is built with; the stand-in's
 * sign-in asks for none of them. Members under the minified names the app calls (d = DEFAULT_SIGN_IN, b = the
 * e-mail scope).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final Scope b = new Scope();
    public static final GoogleSignInOptions d = new GoogleSignInOptions();

    public static class Builder {
        /** The scopes. */
        public final Set<Scope> a = new LinkedHashSet<>();

        public Builder(GoogleSignInOptions options) {
        }

        /** requestEmail */
        public Builder b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions c() {
            return new GoogleSignInOptions();
        }
    }
}
