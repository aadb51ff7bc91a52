/*
 * Stand-in for Google Play services' ResultCallback, under the minified name the app implements (a = onResult).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void a(R result);
}
