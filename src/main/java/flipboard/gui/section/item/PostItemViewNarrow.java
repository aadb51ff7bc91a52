package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A post in a narrow area (at most half a tablet's page wide): its title, text and image.
 */
public class PostItemViewNarrow extends SimpleItemView {

    public PostItemViewNarrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
