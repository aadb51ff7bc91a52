package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An album: its cover image, its title and the credit.
 */
public class AlbumItemView extends SimpleItemView {

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
