package flipboard.util;

import android.graphics.Paint;
import android.view.View;

import flipboard.gui.FLTextView;

/**
 * Helpers for the first-launch screens.
 */
public class FirstLaunchHelper {

    /** The text becomes a link (underlined) that signs in: a tap calls the listener. */
    public static void setSignInLink(FLTextView view, View.OnClickListener listener) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        view.setOnClickListener(listener);
    }
}
