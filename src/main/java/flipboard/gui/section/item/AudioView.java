package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * An audio item: its title and author.
 */
public class AudioView extends SimpleItemView {

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** On a page of its own (full bleed) the item stands in the middle of the page, else at its top. */
    public void setFlippingUI(boolean fullPage) {
        setGravity(fullPage ? Gravity.CENTER : Gravity.TOP);
    }
}
