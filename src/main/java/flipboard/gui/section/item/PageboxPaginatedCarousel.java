package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A box of suggestions that a person pages through: the section's title until its item comes, then the item's.
 */
public class PageboxPaginatedCarousel extends SimpleItemView {

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        super.setItem(section, item);
        if (item == null) {
            show(flipboard.app.R.id.item_title, section.getTitle());
        }
    }
}
