/*
 * Stand-in for Google Play services' argument checks (minified zzab): b = checkArgument, a = checkNotNull.
 */
package com.google.android.gms.common.internal;

public class zzab {

    public static void b(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
