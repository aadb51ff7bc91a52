/*
 * Stand-in for Google Play services' lifecycle-activity wrapper (minified zzqi): the activity that manages a client.
 */
package com.google.android.gms.internal;

import android.app.Activity;

public class zzqi {

    public final Activity activity;

    public zzqi(Activity activity) {
        this.activity = activity;
    }
}
