/*
 * Stand-in for Google Play services' lifecycle-activity wrapper: the activity that manages a client (the stand-in's
 * clients need no managing).
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public class LifecycleActivity {

    public LifecycleActivity(Activity activity) {
    }
}
