package flipboard.app.flipping;

import android.view.View;

/**
 * Keeps pages told where they stand relative to the page showing.
 */
public final class FlipUtil {

    private FlipUtil() {
    }

    /** Which page shows. */
    public static class FlipState {
        public int currentIndex;
    }

    /** Tells the page at this index its offset from the page that shows, if it listens for it. */
    public static void updatePagePosition(View page, FlipState flipState, int position) {
        if (page instanceof FLViewIntf) {
            int offset = position - flipState.currentIndex;
            ((FLViewIntf) page).onPageChanged(offset == 0, offset);
        }
    }
}
