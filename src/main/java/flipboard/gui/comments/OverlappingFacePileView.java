/*
 * Adds one FLMediaView child of face_pile_size per author. When measured, the width is the sum of
 * the faces' widths less a third of each face after the first. Layout places the faces left to
 * right, pulling each one after the first left by that overlap. Drawing order is reversed so
 * earlier children draw later and cover the next face.
 */
package flipboard.gui.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.model.Author;
import flipboard.util.Load;

/**
 * A row of faces, each one overlapping the one before it by a third of its width; the first face
 * draws on top.
 */
public class OverlappingFacePileView extends ViewGroup {

    public OverlappingFacePileView(Context context) {
        super(context);
        init();
    }

    public OverlappingFacePileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlappingFacePileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without this, getChildDrawingOrder is never consulted and later faces would cover
        // earlier ones.
        setChildrenDrawingOrderEnabled(true);
    }

    /** One round face an author; an author without an image shows a blank face. */
    public void setFacePileList(List<Author> authors) {
        // Earlier faces are removed, so each call replaces the pile; an empty list leaves it
        // blank.
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.face_pile_size);
        for (Author author : authors) {
            FLMediaView face = new FLMediaView(getContext());
            face.setContentDescription(author.authorDisplayName);
            // Each image is cropped to a circle. A null address shows only the placeholder colour.
            Load.with(getContext()).circleCrop().placeholderColor(R.color.black_opaque_50)
                    .load(author.authorImage != null ? author.authorImage.url : null).into(face);
            addView(face, new LayoutParams(size, size));
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // With three faces, drawing positions 0, 1 and 2 map to children 2, 1 and 0, so child 0 is
        // drawn last and sits on top.
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Three 48 px faces each overlap by 16, giving 48 + 32 + 32 = 112 px before padding.
            width += i == 0 ? child.getMeasuredWidth() : child.getMeasuredWidth() - overlap(child);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact spec overrides the computed size, and an at-most spec caps it.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i > 0) {
                // With 48 px faces and no padding, the second face starts at 48 - 16 = 32.
                x -= overlap(child);
            }
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private static int overlap(View child) {
        // Integer division rounds down: a 50 px face overlaps by 16.
        return child.getMeasuredWidth() / 3;
    }
}
