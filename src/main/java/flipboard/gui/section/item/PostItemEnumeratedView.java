package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;

/**
 * A post of a section whose posts are numbered: its number, title and text.
 */
public class PostItemEnumeratedView extends SimpleItemView {

    public PostItemEnumeratedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The post's place in the section, from 0; it shows counted from 1. */
    public void setNumber(int positionInSection) {
        show(R.id.item_number, String.valueOf(positionInSection + 1));
    }
}
