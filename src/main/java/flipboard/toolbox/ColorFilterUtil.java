package flipboard.toolbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Colours for drawables: tinting, and colours the server gives as text.
 */
public class ColorFilterUtil {

    /** The drawable painted in the colour; mutate it first if others share it. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static ColorFilter createColorFilter(Context context, int colorRes) {
        return new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
    }

    /** A colour such as "#336699"; a missing or unreadable one is transparent. */
    public static int parseColor(String color) {
        try {
            return color == null ? Color.TRANSPARENT : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
