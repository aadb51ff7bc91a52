/*
 * Stand-in for Google Play services' Api: names one API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public class Api<O> {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
