/*
 * Stand-in for Google Play services' PendingResult: the result of a call, handed to a callback (a = setResultCallback).
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback: the stand-in has the result at once. */
    public void a(ResultCallback<R> callback) {
        callback.a(result);
    }
}
