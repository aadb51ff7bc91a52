package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The magazines of a profile, on the profile's cover page: the item's title and text.
 */
public class ProfileMagazineCarousel extends SimpleItemView {

    public ProfileMagazineCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
