package flipboard.app.flipping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Flips through pages that are added one by one, each in a {@link FlippingContainer}. Only the
 * page showing is visible; a page with a generator is built the first time it shows.
 */
public class FlipTransitionViews extends FlipTransitionBase {
    private final List<FlippingContainer> containers = new ArrayList<>();
    private final FlipUtil.FlipState flipState = new FlipUtil.FlipState();
    private boolean hopCancelled;
    private final PublishSubject<Integer> flips = PublishSubject.create();

    /**
     * Runs a hop (a flip by itself that shows the pages can be flipped) unless it was cancelled
     * first.
     */
    public abstract class HopTask implements Runnable {

        public void cancel() {
            hopCancelled = true;
            removeCallbacks(this);
        }
    }

    public FlipTransitionViews(Context context, FlipMode flipMode) {
        super(context, flipMode);
    }

    public FlipTransitionViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlippingContainer addPage(View page) {
        FlippingContainer container = new FlippingContainer(getContext(), page, null);
        putPage(containers.size(), container);
        return container;
    }

    /** Puts a page at this index, replacing the one there; a null page is built by the generator. */
    public void setPage(int index, View page, FlippingContainer.ChildGenerator generator) {
        putPage(index, new FlippingContainer(getContext(), page, generator));
    }

    public List<FlippingContainer> getFlippableViews() {
        return containers;
    }

    /** Builds every page that can be built again anew. */
    public void resetPages() {
        for (FlippingContainer container : containers) {
            container.reset();
        }
        showCurrentPage();
    }

    @Override
    public void setCurrentViewIndex(int index) {
        super.setCurrentViewIndex(Math.max(0, Math.min(index, numberViews - 1)));
        showCurrentPage();
    }

    @Override
    protected void onFlipFinished() {
        showCurrentPage();
        super.onFlipFinished();
        flips.onNext(currentViewIndex);
    }

    /** The index of the page showing after each flip (a drag, or a hop) ends. */
    public Observable<Integer> flips() {
        return flips;
    }

    /** Keeps the first count pages; those after them go. */
    public void setPageCount(int count) {
        while (containers.size() > count) {
            removeView(containers.remove(containers.size() - 1));
        }
        numberViews = containers.size();
        setCurrentViewIndex(currentViewIndex);
    }

    @Override
    public View getCurrentView() {
        return currentViewIndex < containers.size() ? containers.get(currentViewIndex).getChild() : null;
    }

    /** Flips one page forward (1) or back (-1) by itself, unless a hop task was cancelled. */
    public void hopFlip(int direction) {
        if (!hopCancelled) {
            flip(direction);
        }
    }

    private void putPage(int index, FlippingContainer container) {
        if (index < containers.size()) {
            removeView(containers.set(index, container));
        } else {
            containers.add(container);
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        numberViews = containers.size();
        showCurrentPage();
    }

    private void showCurrentPage() {
        flipState.currentIndex = currentViewIndex;
        for (int i = 0; i < containers.size(); i++) {
            FlippingContainer container = containers.get(i);
            if (i == currentViewIndex) {
                container.buildChild();
            }
            container.setVisibility(i == currentViewIndex ? VISIBLE : GONE);
            FlipUtil.updatePagePosition(container.getChild(), flipState, i);
        }
    }
}
