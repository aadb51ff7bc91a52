package flipboard.flip;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a {@link FlipView} its pages. A page is any object; the view that shows it is the one
 * isViewFromObject matches.
 */
public abstract class FlipAdapter {
    /** getItemPosition's answer for a page that keeps its position. */
    public static final int POSITION_UNCHANGED = -1;
    /** getItemPosition's answer for a page that is gone. */
    public static final int POSITION_NONE = -2;

    FlipView flipView;

    public abstract int getCount();

    /** Builds page i and adds its view to the container. */
    public abstract Object instantiateItem(ViewGroup container, int i);

    /** Removes the page's view from the container. */
    public abstract void destroyItem(ViewGroup container, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Where the page now stands, or POSITION_UNCHANGED or POSITION_NONE. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        if (flipView != null) {
            flipView.onDataSetChanged();
        }
    }
}
