/*
 * Stand-in for Google Play services' GoogleSignInOptions: the scopes Google sign-in asks for. Members under the
 * minified names the app calls (d = DEFAULT_SIGN_IN, b = the e-mail scope).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final Scope b = new Scope("email");
    public static final GoogleSignInOptions d = new GoogleSignInOptions(Collections.singleton(new Scope("openid")), false);

    public final Set<Scope> scopes;
    public final boolean requestsEmail;

    GoogleSignInOptions(Set<Scope> scopes, boolean requestsEmail) {
        this.scopes = scopes;
        this.requestsEmail = requestsEmail;
    }

    public static class Builder {
        /** The scopes. */
        public final Set<Scope> a;
        private boolean requestsEmail;

        public Builder(GoogleSignInOptions options) {
            a = new LinkedHashSet<>(options.scopes);
            requestsEmail = options.requestsEmail;
        }

        /** requestEmail */
        public Builder b() {
            requestsEmail = true;
            return this;
        }

        /** build */
        public GoogleSignInOptions c() {
            return new GoogleSignInOptions(a, requestsEmail);
        }
    }
}
