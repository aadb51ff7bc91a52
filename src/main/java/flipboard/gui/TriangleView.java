/*
 * Asks for the triangle's size plus padding when measured, then draws within whatever bounds it is
 * given. The path runs from the bottom-left corner inside the padding to the bottom-right one,
 * then up to the middle of the top edge. Colour and size come only from the two setters.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled triangle pointing up, its base along the bottom of the view; rotate the view to point
 * it elsewhere.
 */
public class TriangleView extends View {
    /**
     * Anti-aliasing smooths the slanted edges. Until setTriangleColor runs, the paint keeps
     * Paint's default colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset first, so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private int triangleWidth;
    private int triangleHeight;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTriangleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The width of the base and the height, in px. */
    public void setTriangleSize(int width, int height) {
        triangleWidth = width;
        triangleHeight = height;
        // The measured size depends on these values, so a new layout is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A triangle 20 px wide with 4 px of padding on each side asks for 28 px. An exact spec
        // overrides that, and an at-most spec caps it.
        setMeasuredDimension(resolveSize(triangleWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(triangleHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // Uses the view's real bounds rather than triangleWidth, so a view laid out larger
        // stretches the triangle. With left 4 and right 24, the apex is at x 14.
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        path.reset();
        path.moveTo(left, bottom);
        path.lineTo(right, bottom);
        path.lineTo((left + right) / 2, getPaddingTop());
        path.close();
        canvas.drawPath(path, paint);
    }
}
