package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image item on a tablet: the image with its title and credit.
 */
public class ImageItemViewTablet extends SimpleItemView {

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
