/*
 * A ViewGroup showing one feed item that hands binding, measuring and placement to an ItemLayout
 * chosen once in the constructor, either the tablet or the phone variant. Setters and
 * SectionViewHolder calls forward straight to that delegate. onMeasure takes the full spec size
 * before the delegate measures the children, and onLayout passes its bounds through.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Reusable presentation of an item.
 */
public class PostItemView extends ViewGroup implements SectionViewHolder {
    private ItemLayout itemLayout;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Lets children such as the full-bleed image draw into the padding.
        setClipToPadding(false);

        boolean isTablet;
        if (isInEditMode()) {
            // In edit mode the tablet flag comes from a resource instead of the application
            // instance.
            isTablet = getResources().getBoolean(R.bool.is_tablet);
        } else {
            isTablet = FlipboardApplication.instance.isTablet;
        }
        itemLayout = isTablet ? new PostItemTablet(context, this) : new PostItemPhone(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).registerForContextMenu(this);
        // Runs after inflation so the delegate can find the children by id.
        itemLayout.initViews();
    }

    public void setIsFullBleed(boolean isFullBleed) {
        itemLayout.setFullBleed(isFullBleed);
    }

    public void setIsGalleryPost(boolean isGalleryPost) {
        itemLayout.setGalleryPost(isGalleryPost);
    }

    // SectionViewHolder

    @Override
    public final void setItem(Section section, FeedItem item) {
        itemLayout.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return itemLayout.getItem();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getActionView(int which) {
        return itemLayout.getActionView(which);
    }

    @Override
    public final void setClickListener(int which, View.OnClickListener listener) {
        itemLayout.setClickListener(which, listener);
    }

    @Override
    public final boolean isPinned(int position) {
        // Items of this view are never reported as pinned.
        return false;
    }

    @Override
    public final boolean isFullBleedEnabled() {
        return itemLayout.canFullBleed();
    }

    // ViewGroup

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as its own size whatever the spec mode, then lets the delegate size
        // the children.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        itemLayout.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed,int left, int top, int right, int bottom) {
        itemLayout.layout(left, top, right, bottom);
    }

    public ItemLayout getItemLayout() {
        return itemLayout;
    }

    public void setCanFullBleed(boolean canFullBleed) {
        itemLayout.setCanFullBleed(canFullBleed);
    }

    // ItemLayout is an interface for layout/bind/dimen classes for post items

    public interface ItemLayout {
        void initViews();

        void bind(Section section, FeedItem item);

        void measure(int widthMeasureSpec, int heightMeasureSpec);

        void layout(int left, int top, int right, int bottom);

        FeedItem getItem();

        void setFullBleed(boolean isFullBleed);

        void setPosition(int position);

        /**
         * Can this layout support full bleed in any arrangement?
         */
        boolean canFullBleed();

        void setCanFullBleed(boolean canFullBleed);

        void setGalleryPost(boolean isGalleryPost);

        /**
         * Get the current display type (major view) identifier.
         */
        int getViewType();

        /**
         * Get the current layout identifier.
         */
        Layout getLayout();

        /**
         * Get the action view for the given id.
         */
        View getActionView(int which);

        void setClickListener(int which, OnClickListener listener);
    }

    /**
     * Arrangements the tablet measure chooses between; its layout pass places children by this
     * value.
     */
    public enum Layout {
        NO_IMAGE,
        IMAGE_RIGHT,
        IMAGE_RIGHT_FULL_HEIGHT,
        IMAGE_TOP,
        FULL_BLEED
    }
}
