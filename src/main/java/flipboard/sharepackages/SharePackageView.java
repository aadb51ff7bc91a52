package flipboard.sharepackages;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.section.item.SimpleItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The card an item is shared as (its image, title and text), for a look before sharing it.
 */
public class SharePackageView extends SimpleItemView {

    public SharePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the item's card; a preview only shows it. */
    public void bind(Section section, FeedItem item, Boolean preview) {
        setItem(section, item);
    }
}
