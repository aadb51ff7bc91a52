package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.app.R;

/**
 * A short message over the screen: white text on a dark rounded box, after an icon when it has
 * one.
 */
public class FLToast extends Toast {

    public FLToast(Context context, String text) {
        this(context, 0, text);
    }

    /** iconRes 0 shows the text alone. */
    public FLToast(Context context, int iconRes, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xe0222222);
        box.setCornerRadius(8 * density);
        TextView view = new TextView(context);
        view.setBackground(box);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(0xffffffff);
        view.setCompoundDrawablePadding(padding);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        view.setText(text);
        setView(view);
        setDuration(LENGTH_SHORT);
    }

    /** Shows the text after the error icon. */
    public static void showError(Context context, String text) {
        new FLToast(context, R.drawable.toast_icon_error, text).show();
    }
}
