package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The bar under a section's pages that tells where the page showing stands among them ("2 of 5"), between a
 * label that jumps to the first page and one that jumps to the last.
 */
public class SectionScrubber extends LinearLayout {

    final TextView leftLabel;
    final TextView rightLabel;
    private final TextView positionView;
    private int position;
    private int pageCount;

    public SectionScrubber(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.space_m);
        setPadding(padding, padding, padding, padding);
        leftLabel = label(R.string.scrubber_first, Gravity.START);
        positionView = label(0, Gravity.CENTER);
        rightLabel = label(R.string.scrubber_last, Gravity.END);
    }

    private TextView label(int text, int gravity) {
        TextView label = new TextView(getContext());
        if (text != 0) {
            label.setText(text);
        }
        label.setGravity(gravity);
        label.setTextColor(getResources().getColor(R.color.gui_grey_dark));
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return label;
    }

    /** The page showing, from 0. */
    public void setPosition(int position) {
        this.position = position;
        update();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        update();
    }

    private void update() {
        positionView.setText(getResources().getString(R.string.scrubber_position, position + 1, pageCount));
    }
}
