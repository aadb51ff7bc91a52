package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the views that measure and place their children by hand. Children get margins; a child
 * that is null or GONE takes no room, so the helpers below measure it as 0 and skip it. The size
 * helpers count the margins; the layout helpers place a child inside its margins and return the
 * room it took, margins included.
 */
public abstract class FLViewGroup extends ViewGroup {

    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A child added in code fills the room its parent measures it for. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Measures the child within this view's specs, less its padding and the child's margins. */
    protected void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (takesRoom(child)) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    protected void measureView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        measureChildView(child, widthMeasureSpec, heightMeasureSpec);
    }

    public static int getWidthWithMargins(View child) {
        if (!takesRoom(child)) {
            return 0;
        }
        MarginLayoutParams lp = margins(child);
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    public static int getMeasuredWidthWithMargins(View child) {
        return getWidthWithMargins(child);
    }

    public static int measuredWidthOf(View child) {
        return getWidthWithMargins(child);
    }

    public static int getHeightWithMargins(View child) {
        if (!takesRoom(child)) {
            return 0;
        }
        MarginLayoutParams lp = margins(child);
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    public static int getChildHeight(View child) {
        return getHeightWithMargins(child);
    }

    public static int getChildMeasuredHeight(View child) {
        return getHeightWithMargins(child);
    }

    /** Places the child below top, between left and right as gravity says; returns the height used. */
    public static int layoutTop(View child, int top, int left, int right, int gravity) {
        if (!takesRoom(child)) {
            return 0;
        }
        MarginLayoutParams lp = margins(child);
        int childTop = top + lp.topMargin;
        int childLeft = horizontalPosition(child, lp, left, right, gravity);
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        return lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
    }

    public static int layoutChildFromTop(View child, int top, int left, int right, int gravity) {
        return layoutTop(child, top, left, right, gravity);
    }

    /** Places the child above bottom, between left and right as gravity says; returns the height used. */
    public static int layoutBottom(View child, int bottom, int left, int right, int gravity) {
        if (!takesRoom(child)) {
            return 0;
        }
        MarginLayoutParams lp = margins(child);
        int childBottom = bottom - lp.bottomMargin;
        int childLeft = horizontalPosition(child, lp, left, right, gravity);
        child.layout(childLeft, childBottom - child.getMeasuredHeight(), childLeft + child.getMeasuredWidth(), childBottom);
        return lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
    }

    /** Places the child right of left, between top and bottom as gravity says; returns the width used. */
    public static int layoutLeft(View child, int left, int top, int bottom, int gravity) {
        if (!takesRoom(child)) {
            return 0;
        }
        MarginLayoutParams lp = margins(child);
        int childLeft = left + lp.leftMargin;
        int height = child.getMeasuredHeight();
        int childTop;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = top + lp.topMargin + (bottom - top - lp.topMargin - lp.bottomMargin - height) / 2;
                break;
            case Gravity.BOTTOM:
                childTop = bottom - lp.bottomMargin - height;
                break;
            default:
                childTop = top + lp.topMargin;
        }
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + height);
        return lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
    }

    private static int horizontalPosition(View child, MarginLayoutParams lp, int left, int right, int gravity) {
        int width = child.getMeasuredWidth();
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return left + lp.leftMargin + (right - left - lp.leftMargin - lp.rightMargin - width) / 2;
            case Gravity.RIGHT:
                return right - lp.rightMargin - width;
            default:
                return left + lp.leftMargin;
        }
    }

    private static boolean takesRoom(View child) {
        return child != null && child.getVisibility() != GONE;
    }

    private static MarginLayoutParams margins(View child) {
        LayoutParams lp = child.getLayoutParams();
        return lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp : new MarginLayoutParams(0, 0);
    }
}
