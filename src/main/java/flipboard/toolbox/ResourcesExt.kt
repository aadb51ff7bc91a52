package flipboard.toolbox

import android.content.res.Resources
import android.support.annotation.ColorRes
import android.support.v4.content.res.ResourcesCompat

/** The colour of the resource, on every Android version. */
fun Resources.getColorCompat(@ColorRes id: Int): Int = ResourcesCompat.getColor(this, id, null)
