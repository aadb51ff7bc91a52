/*
 * Stand-in for Google Play services' Api: one API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public class Api<O> {
}
