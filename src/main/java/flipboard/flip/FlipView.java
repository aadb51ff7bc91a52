package flipboard.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipTransitionBase;

/**
 * Flips through the pages of a {@link FlipAdapter}. Only the page showing is built; the page it
 * leaves is destroyed.
 */
public class FlipView extends FlipTransitionBase {
    private FlipAdapter adapter;
    private Object currentPage;
    /** The index of the page showing, which a drag's flip moves currentViewIndex away from. */
    private int currentPageIndex;

    public FlipView(Context context) {
        super(context, FlipMode.VERTICAL);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FlipAdapter adapter) {
        if (this.adapter != null) {
            destroyCurrentPage(1);
            this.adapter.flipView = null;
        }
        this.adapter = adapter;
        adapter.flipView = this;
        currentViewIndex = 0;
        onDataSetChanged();
    }

    public int getCurrentItem() {
        return currentViewIndex;
    }

    @Override
    public void setCurrentViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount() || (index == currentViewIndex && currentPage != null)) {
            return;
        }
        destroyCurrentPage(currentViewIndex - index);
        super.setCurrentViewIndex(index);
        showCurrentPage();
    }

    @Override
    public View getCurrentView() {
        for (int i = 0; currentPage != null && i < getChildCount(); i++) {
            if (adapter.isViewFromObject(getChildAt(i), currentPage)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** The page showing stays if the adapter still has it, at its new position. */
    void onDataSetChanged() {
        numberViews = adapter.getCount();
        if (currentPage != null) {
            int position = adapter.getItemPosition(currentPage);
            if (position == FlipAdapter.POSITION_NONE) {
                destroyCurrentPage(1);
            } else if (position >= 0) {
                currentViewIndex = position;
                currentPageIndex = position;
            }
        }
        currentViewIndex = Math.max(0, Math.min(currentViewIndex, numberViews - 1));
        if (currentPage == null) {
            showCurrentPage();
        }
    }

    /** A drag turned the page: the page at the new index shows in place of the old one. */
    @Override
    protected void onFlipFinished() {
        super.onFlipFinished();
        if (currentPage != null && currentPageIndex != currentViewIndex) {
            destroyCurrentPage(currentPageIndex - currentViewIndex);
            showCurrentPage();
        }
    }

    private void showCurrentPage() {
        currentPageIndex = currentViewIndex;
        if (currentViewIndex < numberViews) {
            currentPage = adapter.instantiateItem(this, currentViewIndex);
            tellPage(0);
        }
    }

    /** offset: where the page goes from the one that will show. */
    private void destroyCurrentPage(int offset) {
        if (currentPage != null) {
            tellPage(offset);
            adapter.destroyItem(this, currentPage);
            currentPage = null;
        }
    }

    private void tellPage(int offset) {
        View view = getCurrentView();
        if (view instanceof FLViewIntf) {
            ((FLViewIntf) view).onPageChanged(offset == 0, offset);
        }
    }
}
