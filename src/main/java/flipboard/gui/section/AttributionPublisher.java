package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The publisher of a post (the site it comes from), under its title; empty when the item names none.
 */
public class AttributionPublisher extends TextView {

    public AttributionPublisher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(Section section, FeedItem item) {
        setText(item.sourceDomain);
    }

    public void setInverted(boolean inverted) {
        setTextColor(getResources().getColor(inverted ? R.color.white_opaque_85 : R.color.black_opaque_70));
    }
}
