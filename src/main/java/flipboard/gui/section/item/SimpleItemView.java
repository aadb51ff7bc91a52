package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Load;

/**
 * An item's view in its plainest form: whichever of the title, text, author, image and image credit views its
 * layout holds show the item's, and a view with nothing to show is gone. Made in code, it holds a title and a text.
 */
public class SimpleItemView extends LinearLayout implements SectionViewHolder {

    protected Section section;
    protected FeedItem item;

    public SimpleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleItemView(Context context) {
        this(context, R.layout.item_texts);
    }

    /** Holds the views of the layout. */
    protected SimpleItemView(Context context, int layoutRes) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        if (item == null) {
            return;
        }
        show(R.id.item_title, item.getStrippedTitle());
        show(R.id.item_text, item.getStrippedExcerptText() != null ? item.getStrippedExcerptText() : item.getPlainText());
        show(R.id.item_author, item.authorDisplayName);
        show(R.id.credit, item.imageAttribution);
        View image = findViewById(R.id.item_image);
        if (image != null) {
            image.setVisibility(item.hasImage() ? VISIBLE : GONE);
            if (item.hasImage()) {
                Load.with(getContext()).placeholderColor(R.color.image_placeholder).load(item.getImage().url).into((FLMediaView) image);
            }
        }
    }

    /** Shows the text in the view of this id, if the layout has one; without a text the view is gone. */
    protected void show(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }
    }

    /** These items have no action view of their own. */
    @Override
    public View getActionView(int which) {
        return null;
    }

    @Override
    public void setClickListener(int which, OnClickListener listener) {
    }
}
