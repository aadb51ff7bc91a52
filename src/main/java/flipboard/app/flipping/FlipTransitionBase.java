package flipboard.app.flipping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pages that a person flips through one at a time. A drag takes the page showing along with the
 * finger; on release the page turns when the finger carried it at least as far as from where it
 * took the page to the middle of the view. Dragging up (or left) turns forward, down (or right)
 * back.
 */
public abstract class FlipTransitionBase extends FrameLayout {

    /** The axis that pages turn along. */
    public enum FlipMode {
        VERTICAL, HORIZONTAL
    }

    private final FlipMode flipMode;
    public int currentViewIndex;
    public int numberViews;
    /** False: a forward flip never starts on the last page. */
    public boolean canFlipPastEnd = true;
    /** Hears the drags past the last page. */
    public OverFlipListener overFlipListener;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Where the finger took the page, from the middle of the view along the flip axis. NaN until a
     * touch sets it; a subclass may set it (with touchOffsetRemainder) when a touch starts.
     */
    protected float touchOffset = Float.NaN;
    /** The finger's distance from touchOffset when it took the page. */
    protected float touchOffsetRemainder;
    private final int touchSlop;
    private boolean flipping;
    private boolean dragging;
    private float downCoord;

    public FlipTransitionBase(Context context, FlipMode flipMode) {
        super(context);
        this.flipMode = flipMode;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Flips vertically. */
    public FlipTransitionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.flipMode = FlipMode.VERTICAL;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Hears how far (in views) a drag carries the last page forward, and when it lets the page go. */
    public interface OverFlipListener {
        void onOverFlip(float distance, boolean released);
    }

    public abstract View getCurrentView();

    public int getCurrentViewIndex() {
        return currentViewIndex;
    }

    /** Shows the page at this index. */
    public void setCurrentViewIndex(int index) {
        currentViewIndex = index;
    }

    public boolean isVerticalFlip() {
        return flipMode == FlipMode.VERTICAL;
    }

    public boolean isFlipping() {
        return flipping;
    }

    public void onFlipStarted() {
        flipping = true;
    }

    protected void onFlipFinished() {
        flipping = false;
    }

    /** Whether a flip one page forward (1) or back (-1) may start from the page showing. */
    protected boolean canFlip(int direction) {
        int target = currentViewIndex + direction;
        return target >= 0 && (target < numberViews || canFlipPastEnd);
    }

    /** Turns one page forward (1) or back (-1), as a finished drag does. */
    protected void flip(int direction) {
        if (!canFlip(direction)) {
            return;
        }
        onFlipStarted();
        finishFlip(direction);
    }

    /**
     * Past the last page there is nothing to show: the page falls back. A flip moves the index itself (a subclass
     * shows the page in onFlipFinished); setCurrentViewIndex is for the app's own jumps.
     */
    private void finishFlip(int direction) {
        View page = getCurrentView();
        if (page != null) {
            page.setTranslationX(0);
            page.setTranslationY(0);
        }
        int target = currentViewIndex + direction;
        if (direction != 0 && target >= 0 && target < numberViews) {
            currentViewIndex = target;
        }
        onFlipFinished();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onTouch(event);
        return true;
    }

    private void overFlip(float moved, boolean released) {
        if (overFlipListener != null && currentViewIndex == numberViews - 1 && moved < 0) {
            overFlipListener.onOverFlip(-moved / (isVerticalFlip() ? viewHeight : viewWidth), released);
        }
    }

    /** Returns whether a drag is on, so that this view takes the touch from its pages. */
    private boolean onTouch(MotionEvent event) {
        float coord = isVerticalFlip() ? event.getY() : event.getX();
        float margin = (isVerticalFlip() ? viewHeight : viewWidth) / 2f;
        float moved = coord - downCoord;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downCoord = coord;
                if (Float.isNaN(touchOffset)) {
                    touchOffset = coord - margin;
                    touchOffsetRemainder = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(moved) > touchSlop && canFlip(moved < 0 ? 1 : -1)) {
                    dragging = true;
                    onFlipStarted();
                }
                View page = getCurrentView();
                if (dragging && page != null) {
                    if (isVerticalFlip()) {
                        page.setTranslationY(moved);
                    } else {
                        page.setTranslationX(moved);
                    }
                    overFlip(moved, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    overFlip(moved, true);
                    // The finger as if it had taken the page at touchOffset.
                    float carried = coord - margin - touchOffsetRemainder - touchOffset;
                    boolean turns = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(carried) >= Math.abs(touchOffset);
                    finishFlip(turns ? (carried < 0 ? 1 : -1) : 0);
                }
                dragging = false;
                touchOffset = Float.NaN;
                return false;
            default:
                break;
        }
        return dragging;
    }
}
