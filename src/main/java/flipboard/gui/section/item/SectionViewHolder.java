package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item's view on a section page. setItem binds the item and must come before the first measure; action view 0
 * is the item's flip (or share) button.
 */
public interface SectionViewHolder {

    View getView();

    /** The item bound, or null before setItem. */
    FeedItem getItem();

    void setItem(Section section, FeedItem item);

    /** The view for the action, or null when the item shows none. */
    View getActionView(int which);

    void setClickListener(int which, View.OnClickListener listener);

    /** A pinned item stays at its place when the page is laid out again. */
    default boolean isPinned(int position) {
        return false;
    }

    /** The item is laid out full bleed. */
    default boolean isFullBleedEnabled() {
        return false;
    }

    /** Taps at this x position reach the item's own views rather than the page. */
    default boolean isEnabledAt(int xPosition) {
        return true;
    }

    /** The view takes the height it is given; false: it fills its whole parent. */
    default boolean hasFixedHeight() {
        return true;
    }
}
