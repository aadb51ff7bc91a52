/*
 * Stand-in for Google Play services' Auth: the Smart Lock credentials and Google sign-in APIs, under the minified
 * names the app calls (e = CREDENTIALS_API, f = GOOGLE_SIGN_IN_API, i = CredentialsApi, k = GoogleSignInApi) and under
 * their public names.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public class Auth {

    public static final Api<Void> e = new Api<>();
    public static final Api<GoogleSignInOptions> f = new Api<>();
    public static final CredentialsApi i = new CredentialsApi();
    public static final GoogleSignInApi k = new GoogleSignInApi();
    public static final CredentialsApi CredentialsApi = i;
    public static final GoogleSignInApi GoogleSignInApi = k;
}
