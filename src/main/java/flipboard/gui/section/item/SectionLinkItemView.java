package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item that leads to a section: the section's title (or the item's) and text. Full bleed, it shows without the
 * page's padding.
 */
public class SectionLinkItemView extends SimpleItemView {

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        super.setItem(section, item);
        if (item.getStrippedTitle() == null && item.section != null) {
            show(flipboard.app.R.id.item_title, item.section.title);
        }
    }

    public void setIsFullBleed(boolean fullBleed) {
        if (fullBleed) {
            setPadding(0, 0, 0, 0);
        }
    }
}
