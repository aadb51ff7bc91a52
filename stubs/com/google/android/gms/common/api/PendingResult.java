/*
 * Stand-in for Google Play services' PendingResult: the result of a call, handed to a callback.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The stand-in has the result at once. */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
