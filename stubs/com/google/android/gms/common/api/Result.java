/*
 * Stand-in for Google Play services' Result: what a Play services call hands its ResultCallback.
 */
package com.google.android.gms.common.api;

public interface Result {
}
