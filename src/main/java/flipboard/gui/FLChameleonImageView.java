package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon that takes the colour it is given, so one drawable serves light and dark cards.
 */
public class FLChameleonImageView extends ImageView {

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Paints the icon in this colour (ARGB). */
    public void setDefaultColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setDefaultColorResource(int colorRes) {
        setDefaultColor(getResources().getColor(colorRes));
    }
}
