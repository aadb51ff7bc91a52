package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * The bottom bar of a small post: the author, the source and the topic side by side (or stacked), and the flip
 * button as action view 0.
 */
public class AttributionSmall extends AttributionBase {

    public TextView primaryView;
    public TextView secondaryView;
    public TextView tertiaryView;
    /** The rows stand one under the other. */
    public boolean stacked;
    private FLChameleonImageView flipButton;

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        primaryView = addRow();
        secondaryView = addRow();
        tertiaryView = addRow();
        flipButton = new FLChameleonImageView(context);
        flipButton.setImageResource(R.drawable.ic_flip);
        addView(flipButton);
        stacked = getOrientation() == VERTICAL;
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        show(primaryView, item.authorDisplayName);
        show(secondaryView, item.sourceDomain);
        FeedSectionLink topic = item.getTopicSectionLink();
        show(tertiaryView, topic != null ? topic.title : null);
        flipButton.setVisibility(item.canShareLink ? VISIBLE : GONE);
        flipButton.setTag(item);
    }

    /** Action 0 is the flip button, while it shows. */
    public View getActionView(int which) {
        return which == 0 && flipButton.getVisibility() != GONE ? flipButton : null;
    }
}
