package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The item that asks the user to rate the app: its title and text.
 */
public class RateMeItemView extends SimpleItemView {

    public RateMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
