package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A status update: its text and its author.
 */
public class StatusItemView extends SimpleItemView {

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
