package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;

/**
 * A box of suggestions laid out as a list: its title and text, and the button that shows them all.
 */
public class PageboxList extends SimpleItemView {

    public PageboxList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getActionView() {
        return findViewById(R.id.pagebox_action);
    }
}
