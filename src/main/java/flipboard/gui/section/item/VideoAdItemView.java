package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;

/**
 * A promoted video: its poster image and title. Blended, it takes the page's background, for pages it shares with
 * other items.
 */
public class VideoAdItemView extends SimpleItemView {

    public VideoAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlend(boolean blend) {
        setBackgroundResource(blend ? android.R.color.transparent : R.color.black_opaque_70);
    }
}
