package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ad item: like an activity item, it shows the item it refers to (the ad's content), under its "Sponsored"
 * label.
 */
public class NativeAdItemView extends ActivityItemView {

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
