/*
 * Stand-in for Google Play services' Status: a status code and, when the user must be asked, the intent that
 * asks. Members under the minified names the app calls.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class Status implements Result {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    /** The status code. */
    public final int i;
    private final PendingIntent resolution;

    public Status(int code, PendingIntent resolution) {
        this.i = code;
        this.resolution = resolution;
    }

    /** isSuccess */
    public boolean c() {
        return i == SUCCESS;
    }

    /** hasResolution */
    public boolean a() {
        return resolution != null;
    }

    /** startResolutionForResult */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
