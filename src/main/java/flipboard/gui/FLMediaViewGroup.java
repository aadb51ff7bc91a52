/*
 * Shows one image view per image and sizes them to equal columns. setImages replaces the children
 * with new views loaded through Load and keeps the list, and onMeasure reads that list for aspect
 * ratios. onMeasure finds one height, then measures every child to exactly that height, and
 * onLayout places the children left to right.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import flipboard.app.R;
import flipboard.model.Image;
import flipboard.util.Load;

/**
 * Shows an item's images side by side, each in an equal column as tall as the group. Unless its height is exact, the
 * group is as tall as the images' proportions make their columns.
 */
public class FLMediaViewGroup extends ViewGroup {

    /**
     * Empty until setImages runs, so the ratio loop in onMeasure does nothing before then.
     */
    private List<Image> images = Collections.emptyList();

    public FLMediaViewGroup(Context context) {
        super(context);
    }

    public FLMediaViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLMediaViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the images, one view each, on a placeholder until each loads; taps go to the listeners. */
    public void setImages(List<Image> images, OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
        // Clears the old views so the children match the new list one for one.
        removeAllViews();
        this.images = images;
        for (Image image : images) {
            FLMediaView view = new FLMediaView(getContext());
            view.setScaleType(FLMediaView.ScaleType.CENTER_CROP);
            view.setOnClickListener(onClickListener);
            view.setOnLongClickListener(onLongClickListener);
            Load.with(getContext()).placeholderColor(R.color.image_placeholder).load(image.url).into(view);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At least 1, so a group with no children divides the width by 1 instead of 0.
        int count = Math.max(1, getChildCount());
        int columnSpec = MeasureSpec.makeMeasureSpec(width / count, MeasureSpec.EXACTLY);
        int height = 0;
        for (Image image : images) {
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && image.original_width > 0 && image.original_height > 0) {
                // Tallest column by aspect ratio, in integer maths: width 900 with 2 images gives
                // 450, and a 1200x800 image gives 450*800/1200 = 300.
                height = Math.max(height, width / count * image.original_height / image.original_width);
            }
        }
        // Runs only if no image gave a height, such as when the height spec is exact or no image
        // has sizes.
        for (int i = 0; height == 0 && i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(columnSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // Second pass, so every column is exactly the group's final height.
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(columnSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Columns sit side by side with truncated widths, so 1000/3 leaves 1 px free at the
            // right.
            child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
            x += child.getMeasuredWidth();
        }
    }
}
