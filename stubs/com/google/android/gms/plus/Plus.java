/*
 * Stand-in for Google Play services' Plus (Google+): its API.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public class Plus {

    public static final Api<Void> API = new Api<>();
}
