package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An activity item (someone shared or liked an item): who did it, over the view of the item it refers to.
 */
public class ActivityItemView extends SimpleItemView {

    private SectionViewHolder child;

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view of the referred item, under the label; it fills the rest of the item. */
    public void setChildView(SectionViewHolder child) {
        if (this.child != null) {
            removeView(this.child.getView());
        }
        this.child = child;
        addView(child.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Given the activity item, or the item it refers to: the child shows the referred item. */
    @Override
    public void setItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        FeedItem referred = item.refersTo != null ? item.refersTo : item;
        show(flipboard.app.R.id.item_author, item.refersTo != null ? item.authorDisplayName : null);
        if (child != null) {
            child.setItem(section, referred);
        }
    }

    @Override
    public View getActionView(int which) {
        return child != null ? child.getActionView(which) : null;
    }

    @Override
    public void setClickListener(int which, OnClickListener listener) {
        if (child != null) {
            child.setClickListener(which, listener);
        }
    }
}
