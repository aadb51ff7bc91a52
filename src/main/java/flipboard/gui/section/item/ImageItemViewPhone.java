package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;

/**
 * An image item on a phone: the image with its title and credit, light text on a dark page when inverted. Full
 * bleed, the image fills the item and the texts lie over it.
 */
public class ImageItemViewPhone extends SimpleItemView {

    private boolean inverted;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An image of a tall enough shape, big enough for the area (its share of the page), can fill it. */
    public static boolean canShowFullBleed(FeedItem item, float areaWidth, float areaHeight) {
        return item.hasImage() && item.getImage().original_height * areaWidth >= item.getImage().original_width * areaHeight / 2
                && item.canShowFullBleedImage(areaWidth, areaHeight);
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        int color = getResources().getColor(inverted ? R.color.white_opaque_85 : R.color.black_opaque_70);
        ((TextView) findViewById(R.id.item_title)).setTextColor(color);
        ((TextView) findViewById(R.id.credit)).setTextColor(color);
    }

    /** Full bleed, the image shows without the page's padding and the texts turn light. */
    public void setIsFullBleed(boolean fullBleed) {
        setPadding(0, fullBleed ? 0 : getPaddingTop(), 0, 0);
        if (fullBleed && !inverted) {
            setInverted(true);
        }
    }
}
