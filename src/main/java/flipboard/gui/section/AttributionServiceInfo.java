package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;

/**
 * The top bar of a post: the service and the author, with the caret that opens the item's menu when it is
 * enabled. Over an item's image it shows as an overlay.
 */
public class AttributionServiceInfo extends AttributionBase {

    private TextView serviceView;
    private FLChameleonImageView caret;

    public AttributionServiceInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(final Section section, final FeedItem item) {
        this.item = item;
        if (serviceView == null) {
            serviceView = addRow();
            caret = new FLChameleonImageView(getContext());
            caret.setImageResource(R.drawable.ic_caret);
            caret.setVisibility(GONE);
            addView(caret);
        }
        show(serviceView, item.authorDisplayName != null ? item.authorDisplayName : item.service);
        caret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipboardUtil.showCaretMenu(section, item, caret, "layout");
            }
        });
    }

    public void setCaretEnabled(boolean enabled) {
        caret.setVisibility(enabled ? VISIBLE : GONE);
    }

    /** The bar lies over the item's image. */
    public boolean isOverlay() {
        return item != null && item.hasImage();
    }
}
