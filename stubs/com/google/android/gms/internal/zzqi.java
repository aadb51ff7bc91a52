/*
 * Stand-in for Google Play services' lifecycle-activity wrapper (minified zzqi): the activity that manages a client
 * (the stand-in's clients need no managing).
 */
package com.google.android.gms.internal;

import android.app.Activity;

public class zzqi {

    public zzqi(Activity activity) {
    }
}
