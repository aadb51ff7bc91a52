package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A bar that names where an item comes from, in rows of text; each row shows only when it has a text. Inverted,
 * its text is light, for a dark background.
 */
public class AttributionBase extends LinearLayout {

    protected FeedItem item;
    protected boolean inverted;

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The author, then the source. */
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        if (getChildCount() == 0) {
            addRow();
            addRow();
        }
        show((TextView) getChildAt(0), item.authorDisplayName);
        show((TextView) getChildAt(1), item.sourceDomain);
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        int color = getResources().getColor(inverted ? R.color.white_opaque_85 : R.color.black_opaque_70);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }

    protected TextView addRow() {
        TextView row = new TextView(getContext());
        row.setTextColor(getResources().getColor(inverted ? R.color.white_opaque_85 : R.color.black_opaque_70));
        row.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.item_action_card_item_left), 0);
        addView(row);
        return row;
    }

    protected static void show(TextView row, String text) {
        row.setText(text);
        row.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
