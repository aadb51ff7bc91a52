/*
 * Stand-in for the bottom sheet library (com.flipboard.bottomsheet), which no registry serves. Written
 * from this app's calls alone: a layout that shows a sheet view over its content and dismisses it.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the screen's content and, on demand, a sheet along its bottom edge over a dimmed content.
 * A peeked sheet shows its top part only, an expanded one all of it. A tap on the dimmed content
 * dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    public enum State {
        HIDDEN, PEEKED, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        /** The sheet went into this state. */
        void onSheetStateChanged(State state);
    }

    private final List<OnSheetStateChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnSheetDismissedListener> dismissedListeners = new CopyOnWriteArrayList<>();
    private View dim;
    private View sheetView;
    private ViewTransformer viewTransformer;
    private ViewTransformer defaultViewTransformer;
    /** How much of the sheet a peek shows; below 0: half this layout's height. */
    private float peekSheetTranslation = -1;
    private State state = State.HIDDEN;

    public BottomSheetLayout(Context context) {
        super(context);
        init();
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dim = new View(getContext());
        dim.setBackgroundColor(0x99000000);
        dim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet(null);
            }
        });
    }

    /** The transformer of sheets shown without one; null: none. */
    public void setDefaultViewTransformer(ViewTransformer transformer) {
        defaultViewTransformer = transformer;
    }

    /** How much of the sheet a peek shows, in px; 0 opens sheets expanded. */
    public void setPeekSheetTranslation(float translation) {
        peekSheetTranslation = translation;
    }

    public void showWithSheetView(View sheet) {
        showWithSheetView(sheet, defaultViewTransformer);
    }

    /**
     * Shows this sheet, peeked, in place of the one showing; the transformer is told how far the
     * sheet is up each time that changes.
     */
    public void showWithSheetView(View sheet, ViewTransformer transformer) {
        if (sheetView != null) {
            removeView(sheetView);
        } else {
            addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        sheetView = sheet;
        viewTransformer = transformer;
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setState(peekSheetTranslation == 0 ? State.EXPANDED : State.PEEKED);
    }

    /** True while a sheet is shown, peeked or expanded. */
    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** Expands the sheet showing. */
    public void expandSheet() {
        if (sheetView != null) {
            setState(State.EXPANDED);
        }
    }

    /** Takes the sheet away, tells the dismissed listeners, then runs runAfterDismiss if given. */
    public void dismissSheet(Runnable runAfterDismiss) {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(dim);
            sheetView = null;
            viewTransformer = null;
            setState(State.HIDDEN);
            for (OnSheetDismissedListener listener : dismissedListeners) {
                listener.onDismissed(this);
            }
        }
        if (runAfterDismiss != null) {
            runAfterDismiss.run();
        }
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.remove(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeSheet();
    }

    private void setState(State newState) {
        boolean changed = newState != state;
        state = newState;
        placeSheet();
        if (changed) {
            for (OnSheetStateChangeListener listener : stateListeners) {
                listener.onSheetStateChanged(newState);
            }
        }
    }

    /** Moves a peeked sheet down so that only the peek shows. */
    private void placeSheet() {
        if (sheetView == null) {
            return;
        }
        float height = sheetView.getHeight();
        float peek = peekSheetTranslation < 0 ? getHeight() / 2f : peekSheetTranslation;
        float shown = state == State.PEEKED ? Math.min(height, peek) : height;
        sheetView.setTranslationY(height - shown);
        if (viewTransformer != null) {
            viewTransformer.transformView(shown, getHeight(), this, sheetView);
        }
    }
}
