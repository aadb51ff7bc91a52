package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A box of suggestions laid out as a grid: its title and text.
 */
public class PageboxGrid extends SimpleItemView {

    public PageboxGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
