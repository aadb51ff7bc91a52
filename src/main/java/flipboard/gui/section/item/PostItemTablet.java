/*
 * Lays out the tablet form of a post item inside a parent ViewGroup, handling the child views'
 * measuring and positioning itself. bind must run before measure, because measure reads the bound
 * item. measure must run before layout, because layout reads the `layout` field and the measured
 * sizes that measure leaves behind. measure picks one Layout from the fullBleed flag, the parent
 * size and the image's original size. It then splits the remaining width and height among the
 * share icon, attribution, title and excerpt, in that order. Clicks and long clicks on the media
 * view are forwarded to the parent.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import flipboard.app.R;

import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionBase;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.item.PostItemView.Layout;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FlipboardUtil;

import java.util.Collections;
import java.util.List;

/**
 * Layout/bind/dimen wrapper for PostItemView.
 */
public class PostItemTablet implements View.OnClickListener, View.OnLongClickListener, PostItemView.ItemLayout {
    private final Context context;
    /**
     * Parent whose children this class finds, measures and places; click events are re-dispatched
     * to it.
     */
    private final ViewGroup parent;
    FLMediaViewGroup mediaView;
    FLStaticTextView titleView;
    FLStaticTextView excerptView;
    AttributionBase attributionView;
    FLStaticTextView imageAttributionView;
    View overlayView;
    View shadowView;
    FLChameleonImageView actionImageView;
    /**
     * Set in bind when the item has an image with an image attribution; measure and layout then
     * include imageAttributionView in their size and position sums.
     */
    private boolean hasImageAttribution;
    FeedItem item;
    /**
     * Arrangement chosen by measure and read by layout to decide where each child goes.
     */
    PostItemView.Layout layout;
    /**
     * Set through setFullBleed; when true, measure picks FULL_BLEED before looking at the image at
     * all.
     */
    private boolean fullBleed;
    boolean canShare;
    /**
     * Pixel gap used between stacked views and around the share icon.
     */
    private int spacing;
    /**
     * Recomputed on every measure; true only for a FULL_BLEED item whose measure specs are at
     * least the screen size.
     */
    private boolean wideLayout = false;

    public PostItemTablet(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        // Read once in pixels, so every later sum in measure and layout works in pixels.
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_spacing_tablet);
    }

    @Override
    public void onClick(View view) {
        // mediaView is given this object as its click listener in bind, so a tap on the image runs
        // the parent's own click handling.
        parent.performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns the parent's result so the long-click is consumed exactly when the parent
        // consumes it.
        return parent.performLongClick();
    }

    @Override
    public final void initViews() {
        // Must run after the parent's children are inflated, since every view except the
        // attribution is looked up by id.
        titleView = (FLStaticTextView) parent.findViewById(R.id.title);
        excerptView = (FLStaticTextView) parent.findViewById(R.id.feed_item_excerpt);
        mediaView = (FLMediaViewGroup) parent.findViewById(R.id.image);
        shadowView = parent.findViewById(R.id.shadow);
        overlayView = parent.findViewById(R.id.overlay);
        imageAttributionView = (FLStaticTextView) parent.findViewById(R.id.image_attribution);
        // The attribution view comes from its own layout and is appended as the parent's last
        // child instead of being found.
        attributionView = (AttributionBase) View.inflate(context, R.layout.item_post_tablet_attribution, null);
        parent.addView(attributionView);
        actionImageView = (FLChameleonImageView) parent.findViewById(R.id.share);
    }

    @Override
    public final View getActionView(int which) {
        // Only id 0 (share) maps to a view; any other id yields null.
        View view = null;
        switch (which) {
            // share action
            case 0: {
                view = actionImageView;
                break;
            }
        }
        return view;
    }

    @Override
    public final void setClickListener(int which, View.OnClickListener listener) {
        View view = getActionView(which);
        // Unknown ids give a null view and are silently ignored.
        if (view != null) view.setOnClickListener(listener);
    }

    @Override
    public final void setFullBleed(boolean isFullBleed) {
        fullBleed = isFullBleed;
    }

    @Override
    public final boolean canFullBleed() {
        // Fixed at false, so PostItemView.isFullBleedEnabled reports false for this layout.
        return false;
    }

    @Override
    public final void setCanFullBleed(boolean canFullBleed) {
    }

    @Override
    public final void setGalleryPost(boolean isGalleryPost) {
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;

        // A null title hides the view; measure and layout skip an invisible title.
        String title = item.getStrippedTitle();
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        // Sharing needs both the item's permission and the global switch; measure and layout show
        // and place the share icon only when this is true.
        canShare = item.canShareLink && !FlipboardManager.isSharingDisabled();

        String excerpt = item.getStrippedExcerptText();
        // Falls back to the primary item's plain text when there is no stripped excerpt.
        if (excerpt == null) excerpt = item.getPrimaryItem().getPlainText();
        if (excerpt != null) {
            String attribution = ItemDisplayUtil.getAttributionText(item);
            // A section that hides item attribution drops the source text, though the author can
            // still be added below.
            if (attribution == null || section.hideItemAttribution) {
                attribution = null;
            }

            String author = item.authorDisplayName;
            // Example: attribution "S", author "N" and excerpt "E" give "S / N • E"; with no
            // attribution and no author the text is just "E".
            if (ItemDisplayUtil.shouldShowAuthor() && author != null) {
                if (attribution == null) {
                    attribution = author;
                } else {
                    attribution += " / " + author;
                }
            }
            if (attribution != null) {
                attribution = attribution + " \u2022 " + excerpt;
            } else {
                attribution = excerpt;
            }
            excerptView.setTextWithLanguage(attribution, item.language);
        } else {
            // Only when neither excerpt nor plain text exists is the excerpt hidden.
            excerptView.setVisibility(View.INVISIBLE);
        }

        if (item.hasImage()) {
            if (item.imageAttribution != null) {
                hasImageAttribution = true;
                // The attribution is shown in upper case.
                imageAttributionView.setText(item.imageAttribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }
            // Up to four croppable images go to the media view; when there are none, the single
            // main image is used.
            List<Image> croppables = item.getCroppableImages(4);
            if (croppables.size() > 0) {
                mediaView.setImages(croppables, this, this);
            } else {
                mediaView.setImages(Collections.singletonList(item.getImage()), this, this);
            }
        } else {
            // GONE media makes measure choose NO_IMAGE.
            mediaView.setVisibility(View.GONE);
        }

        attributionView.setItem(section, item);
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final int getViewType() {
        // A single view type, 0, for this layout.
        return 0;
    }

    @Override
    public final void setPosition(int position) {
        //no op
    }

    @Override
    public final PostItemView.Layout getLayout() {
        return null;
    }

    @Override
    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {

        // The original pixel size is kept for the IMAGE_RIGHT scaling further down; 0 when there
        // is no image.
        Image image = item.getImage();
        int originalWidth = image != null ? image.getOriginal_width() : 0;
        int originalHeight = image != null ? image.getOriginal_height() : 0;

        // Content box inside the parent's padding; most later budgets start from these two values.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        float density = context.getResources().getDisplayMetrics().density;
        float parentWidthScaledPixels;
        float parentHeightScaledPixels;

        // Use density-independent pixels in this check.
        if (density > 0) {
            parentWidthScaledPixels = parentWidth / density;
            parentHeightScaledPixels = parentHeight / density;
        } else {
            parentWidthScaledPixels = parentWidth;
            parentHeightScaledPixels = parentHeight;
        }

        if (fullBleed) {
            attributionView.setInverted(true);
            layout = PostItemView.Layout.FULL_BLEED;
        } else if (mediaView.getVisibility() != View.VISIBLE) {
            layout = PostItemView.Layout.NO_IMAGE;
        } else {
            // A zero-sized content box or an image with no known size both end in NO_IMAGE.
            if (parentWidth == 0 || parentHeight == 0) {
                layout = PostItemView.Layout.NO_IMAGE;
            } else {
                float parentAspect = parentWidth / (float) parentHeight;
                Image photo = item.getImage();
                int photoWidth = (photo != null ? photo.getOriginal_width() : 0);
                int photoHeight = (photo != null ? photo.getOriginal_height() : 0);
                if (photoWidth == 0 || photoHeight == 0) {
                    layout = PostItemView.Layout.NO_IMAGE;
                } else {
                    // Height left under the image when it is scaled to the full width. Example:
                    // parent 800x1000, photo 1600x900 gives a scaled height of 450, so 550px are
                    // left, which is 275dp at density 2. 275 is above 240, the photo is landscape
                    // and 1600 > 266, so the layout is IMAGE_TOP.
                    float imageTopHeightInPx = (float) parentHeight - ((float) (photoHeight) / ((float) photoWidth) * parentWidth);
                    int imageTopHeightInDP = (int) (imageTopHeightInPx / context.getResources().getDisplayMetrics().density);
                    if (imageTopHeightInDP > 240 && photoWidth > photoHeight && photoWidth > parentWidth / 3) {
                        layout = PostItemView.Layout.IMAGE_TOP;
                    } else {
                        float aspect = photoWidth / ((float) photoHeight);
                        // The parent's shape is more than twice as wide as the photo's. Example:
                        // parent 1000x500 (aspect 2) and photo 600x800 (aspect 0.75) give 2.67, so
                        // the image runs full height at the right with the overlay shown.
                        if (aspect > 0 && parentAspect / aspect > 2) {
                            layout = PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT;
                            overlayView.setVisibility(View.VISIBLE);
                        } else {
                            layout = PostItemView.Layout.IMAGE_RIGHT;
                        }
                    }
                }
            }
        }

        // A full bleed item covering the whole screen uses the wide layout.
        wideLayout = false;
        // Compares the unpadded spec sizes against the screen; a wide full-bleed item puts its
        // text beside the image, so the attribution is un-inverted.
        if (MeasureSpec.getSize(widthMeasureSpec) >= AndroidUtil.getScreenWidth()
                && MeasureSpec.getSize(heightMeasureSpec) >= AndroidUtil.getScreenHeight()
                && layout == PostItemView.Layout.FULL_BLEED) {
            wideLayout = true;
            attributionView.setInverted(false);
        }

        // Counts the raw title, not the stripped one. Small size: under 300dp wide, under 271dp
        // high or over 100 characters. Large size: over 500dp wide, over 271dp high and under 60
        // characters. Everything else, including a height of exactly 271dp, gets the default size.
        int titleLength = item.title != null ? item.title.length() : 0;
        if (parentWidthScaledPixels < 300 || parentHeightScaledPixels < 271 || titleLength > 100) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.item_title_size_small));
        } else if (parentWidthScaledPixels > 500 && parentHeightScaledPixels > 271 && titleLength < 60) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.item_title_size_large));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.item_title_size_default));
        }

        // These two budgets start as the whole content box and shrink as each view claims space;
        // what remains goes to the title, attribution and excerpt.
        int mediaMaxHeight = parentHeight;
        int mediaMaxWidth = parentWidth;

        // IMAGE_TOP measures the attribution first (up to half the height), then the image at full
        // width and at most 3/5 of the height. Example: height 1000 caps the image at 600. Image,
        // attribution and spacing are then taken off the text budget.
        if (originalWidth > 0 && layout == Layout.IMAGE_TOP) {
            if (hasImageAttribution) {
                imageAttributionView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight / 2, MeasureSpec.AT_MOST));
                mediaMaxHeight = Math.max(0, mediaMaxHeight - imageAttributionView.getMeasuredHeight());
            }

            // Limit this image to 3/5 of the height.
            mediaView.measure(MeasureSpec.makeMeasureSpec(mediaMaxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parentHeight * 3 / 5, MeasureSpec.AT_MOST));
            mediaMaxHeight = Math.max(0, mediaMaxHeight - mediaView.getMeasuredHeight() - spacing);
        }

        // The attribution is measured twice: first to learn its height, so the image can fill the
        // rest exactly, then again at the image's width with that height fixed. The image is
        // capped at half the width and the text column gets what is left beside it.
        if (layout == Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (hasImageAttribution) {
                imageAttributionView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mediaMaxHeight / 2, MeasureSpec.AT_MOST));
            }
            mediaView.measure(MeasureSpec.makeMeasureSpec(parentWidth / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight - imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            overlayView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mediaView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            if (hasImageAttribution) {
                imageAttributionView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
            mediaMaxWidth = parentWidth - (mediaView.getMeasuredWidth() + spacing);
        }

        // A wide full-bleed item keeps its text to half the width.
        if (wideLayout) {
            mediaMaxWidth = parentWidth / 2;
        }

        // Captured before the share icon is subtracted, so the attribution can run under the
        // icon's column except in FULL_BLEED, where only the icon width is taken off.
        int attributionMaxWidth = mediaMaxWidth;

        // Measure action item before the other text.
        if (canShare) {
            actionImageView.setVisibility(View.VISIBLE);
            // darkShare is true for non-wide FULL_BLEED and for IMAGE_RIGHT_FULL_HEIGHT, the
            // arrangements in which the icon sits over the image.
            boolean darkShare = !wideLayout && (layout == Layout.FULL_BLEED || layout == Layout.IMAGE_RIGHT_FULL_HEIGHT);
            actionImageView.setImageResource(R.drawable.icon_share);
            FlipboardUtil.setChameleonColors(actionImageView, darkShare, false);

            if (actionImageView != null) {
                // The icon is measured before the text so that its width plus spacing can be
                // removed from the title's width.
                actionImageView.measure(MeasureSpec.makeMeasureSpec(mediaMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
                mediaMaxWidth -= actionImageView.getMeasuredWidth() + spacing;
                if (layout == Layout.FULL_BLEED) {
                    attributionMaxWidth -= actionImageView.getMeasuredWidth();
                }
            }
        }

        if (layout == Layout.FULL_BLEED) {
            // FULL_BLEED gives the image and its attribution 4/5 of the full spec height. Example:
            // 1000 gives 800. In wide mode the attribution sits beside the text, so it is not
            // taken off the image's height.
            int totalHeight = MeasureSpec.getSize(heightMeasureSpec) * 4 / 5;
            int usedHeight = 0;
            if (hasImageAttribution) {
                if (wideLayout) {
                    int maxW = parentWidth / 2 - spacing;
                    imageAttributionView.measure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
                } else {
                    imageAttributionView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
                    usedHeight += imageAttributionView.getMeasuredHeight() + spacing;
                }
            }

            // The image gets the whole unpadded spec width so it can bleed past the padding.
            mediaView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(totalHeight - usedHeight, MeasureSpec.AT_MOST));

            usedHeight += mediaView.getMeasuredHeight();
            int textMaxHeight;
            // In wide mode the text sits below the image; otherwise it overlays the image's
            // bottom, so its budget is the image height less the top padding and spacing.
            if (wideLayout) {
                textMaxHeight = MeasureSpec.getSize(heightMeasureSpec) - usedHeight - spacing;
            } else {
                textMaxHeight = Math.max(0, usedHeight - parent.getPaddingTop() - spacing);
            }

            if (attributionView.getVisibility() == View.VISIBLE) {
                attributionView.measure(MeasureSpec.makeMeasureSpec(attributionMaxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textMaxHeight, MeasureSpec.AT_MOST));
                textMaxHeight = Math.max(0, textMaxHeight - attributionView.getMeasuredHeight());
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(MeasureSpec.makeMeasureSpec(mediaMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(textMaxHeight, MeasureSpec.AT_MOST));
            }

            if (!wideLayout) {
                // The shadow covers the text block drawn over the image, with six spacings of
                // margin; layout pins it to the image's bottom edge.
                int shadowHeight = attributionView.getMeasuredHeight() + titleView.getMeasuredHeight() + spacing * 6;
                shadowView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(shadowHeight, MeasureSpec.EXACTLY));
            }
            // The excerpt's budget becomes the space below the image.
            mediaMaxHeight = MeasureSpec.getSize(heightMeasureSpec) - usedHeight - spacing;
        } else {
            // Non-full-bleed arrangements stack attribution, then title, each taking its height
            // off the remaining budget.
            if (attributionView != null && attributionView.getVisibility() != View.GONE) {
                attributionView.measure(MeasureSpec.makeMeasureSpec(attributionMaxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
                mediaMaxHeight = Math.max(0, mediaMaxHeight - attributionView.getMeasuredHeight());
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(MeasureSpec.makeMeasureSpec(mediaMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
                mediaMaxHeight = Math.max(0, mediaMaxHeight - titleView.getMeasuredHeight());
            }
        }

        // One spacing is reserved between the text block and the excerpt or image below it.
        mediaMaxHeight = Math.max(0, mediaMaxHeight - spacing);

        if (layout == Layout.IMAGE_RIGHT) {
            int maxColumnWidth = parentWidth / 2;
            // The image first tries a half-width column at its own aspect ratio. Example: width
            // 800 gives a column of 400; a 1200x900 photo then needs 300 high. With only 200 left,
            // the width is rescaled to 200*1200/900 = 266.
            int targetHeight = maxColumnWidth * originalHeight / originalWidth;
            if (targetHeight > mediaMaxHeight) {
                // Let the image define the height we need.
                int imageWidthScaledToMaxHeight = mediaMaxHeight * originalWidth / originalHeight;
                // Prevent the image from getting so small that we can't see anything
                if (imageWidthScaledToMaxHeight > 120) {
                    int imageAttributionHeight = 0;
                    if (hasImageAttribution) {
                        imageAttributionView.measure(MeasureSpec.makeMeasureSpec(imageWidthScaledToMaxHeight, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
                        imageAttributionHeight += imageAttributionView.getMeasuredHeight();
                    }
                    mediaView.measure(MeasureSpec.makeMeasureSpec(imageWidthScaledToMaxHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mediaMaxHeight - imageAttributionHeight, MeasureSpec.EXACTLY));
                } else {
                    mediaView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                // We can afford the hypothetical size.
                mediaView.measure(MeasureSpec.makeMeasureSpec(maxColumnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hasImageAttribution ? (targetHeight - imageAttributionView.getHeight()) : targetHeight, MeasureSpec.EXACTLY));
                if (hasImageAttribution) {
                    imageAttributionView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.AT_MOST));
                }
            }

            if (excerptView.getVisibility() == View.VISIBLE) {
                // The excerpt's block height covers the image, its attribution and spacing.
                int excerptTop = mediaView.getMeasuredHeight() + spacing;
                if (hasImageAttribution) {
                    excerptTop += imageAttributionView.getMeasuredHeight();
                }
                // The excerpt is measured at full width with a TOP_RIGHT block, sized from the
                // width beside the image and the image's height, so its text can flow beside and
                // then below the image.
                excerptView.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, parentWidth - mediaView.getMeasuredWidth() - spacing, excerptTop);
                excerptView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
            }
        } else if (layout == Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The excerpt takes the column left of the full-height image.
            mediaMaxWidth = parentWidth - (mediaView.getMeasuredWidth() + spacing);

            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.measure(MeasureSpec.makeMeasureSpec(mediaMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
            }
        } else {
            // NO_IMAGE, IMAGE_TOP and FULL_BLEED give the excerpt the full width; a wide
            // full-bleed item also loses the image attribution's height and keeps to the
            // right-hand column.
            mediaMaxWidth = parentWidth;
            if (wideLayout) {
                mediaMaxHeight = hasImageAttribution ? mediaMaxHeight - imageAttributionView.getMeasuredHeight() : mediaMaxHeight;
                mediaMaxWidth = parentWidth - (mediaView.getMeasuredWidth() / 2 + spacing);
            }

            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.measure(MeasureSpec.makeMeasureSpec(mediaMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mediaMaxHeight, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    public final void layout(int left, int top, int right, int bottom) {
        // y is a running top edge that moves down or up as each child is placed.
        int width = right - left;
        int paddingLeft = parent.getPaddingLeft();
        int y = parent.getPaddingTop();

        // IMAGE_TOP puts the image at the top, right-aligns the attribution under the image's
        // right edge, then adds spacing.
        if (layout == Layout.IMAGE_TOP) {
            mediaView.layout(paddingLeft, y, paddingLeft + mediaView.getMeasuredWidth(), y + mediaView.getMeasuredHeight());
            y += mediaView.getMeasuredHeight();
            if (hasImageAttribution) {
                int l = paddingLeft + mediaView.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
                imageAttributionView.layout(l, y, l + imageAttributionView.getMeasuredWidth(), y + imageAttributionView.getMeasuredHeight());
                y += imageAttributionView.getMeasuredHeight();
            }
            y += spacing;
        }

        if (layout == Layout.FULL_BLEED) {
            // Placed at the origin, ignoring padding, so the image fills the item edge to edge.
            mediaView.layout(0, 0, mediaView.getMeasuredWidth(), mediaView.getMeasuredHeight());

            y = mediaView.getMeasuredHeight() + spacing + titleView.getMeasuredHeight() + attributionView.getMeasuredHeight();
            // Outside wide mode the text is stacked upward from just above the image's bottom,
            // over the shadow.
            if (!wideLayout) {
                final int initialShadowY = mediaView.getMeasuredHeight();
                int shadowTop = initialShadowY - shadowView.getMeasuredHeight();
                shadowView.setVisibility(View.VISIBLE);
                shadowView.layout(0, shadowTop, mediaView.getMeasuredWidth(), initialShadowY);
                y = initialShadowY - spacing;
            }

            if (canShare) {
                if (actionImageView != null) {
                    // Example of the wide shift: width 1000, right padding 20 and icon 40 give
                    // shareX 940; with spacing 10, 940 - (470 + 20 + 10) = 440, near the middle.
                    int shareY = y - titleView.getMeasuredHeight() + spacing;
                    int shareX = width - parent.getPaddingRight() - actionImageView.getMeasuredWidth();
                    if (wideLayout) {
                        shareX -= shareX / 2 + parent.getPaddingRight() + spacing;
                    }
                    actionImageView.layout(shareX, shareY, shareX + actionImageView.getMeasuredWidth(), shareY + actionImageView.getMeasuredHeight());
                }
            }

            // The attribution sits directly above y, with the image attribution and title placed
            // above it in turn.
            y -= attributionView.getMeasuredHeight();

            final int attrTop = y;
            attributionView.layout(paddingLeft, attrTop, paddingLeft + attributionView.getMeasuredWidth(), attrTop + attributionView.getMeasuredHeight());

            if (hasImageAttribution) {
                // The image attribution is right-aligned, inset by spacing; in wide mode it stays
                // in the right half just under the image, otherwise it shares the attribution's
                // top.
                int imageAttributionX = mediaView.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - spacing;
                int imageAttributionY;
                if (wideLayout) {
                    imageAttributionX = Math.max(mediaView.getMeasuredWidth() / 2, imageAttributionX);
                    imageAttributionY = mediaView.getMeasuredHeight() + spacing;
                } else {
                    imageAttributionY = attrTop;
                }
                imageAttributionView.layout(imageAttributionX, imageAttributionY, imageAttributionX + imageAttributionView.getMeasuredWidth(), imageAttributionY + imageAttributionView.getMeasuredHeight());

                if (!wideLayout) {
                    y -= imageAttributionView.getMeasuredHeight();
                }
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                // Over the image the title is white; in wide mode it sits on the page and uses the
                // page title color.
                y -= titleView.getMeasuredHeight();
                titleView.layout(paddingLeft, y, paddingLeft + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());
                if (wideLayout) {
                    titleView.setTextColor(parent.getResources().getColor(R.color.title_on_page));
                } else {
                    titleView.setTextColor(parent.getResources().getColor(R.color.white));
                }
            }

            // y resets to the image's bottom so the excerpt starts below the image after the
            // spacing that follows.
            y = mediaView.getMeasuredHeight();
        } else {

            if (canShare) {
                if (actionImageView != null) {
                    if (layout == Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                        // In the full-height arrangement the icon is pulled in by one spacing from
                        // the right and pushed down by one spacing.
                        final int shareLeft = width - parent.getPaddingRight() - spacing;
                        final int shareBottom = spacing + y;
                        actionImageView.layout(shareLeft - actionImageView.getMeasuredWidth(), shareBottom, shareLeft, shareBottom + actionImageView.getMeasuredHeight());
                    } else {
                        actionImageView.layout(width - parent.getPaddingRight() - actionImageView.getMeasuredWidth(), y, width - parent.getPaddingRight(), y + actionImageView.getMeasuredHeight());
                    }
                }
            }

            // Title, then attribution, stack from the top padding.
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.layout(paddingLeft, y, paddingLeft + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());
                y += titleView.getMeasuredHeight();
            }
            attributionView.layout(paddingLeft, y, paddingLeft + attributionView.getMeasuredWidth(), y + attributionView.getMeasuredHeight());
            y += attributionView.getMeasuredHeight();
            shadowView.setVisibility(View.INVISIBLE);
        }

        // One spacing before the image or excerpt below the text.
        y += spacing;

        if (layout == Layout.IMAGE_RIGHT) {
            int x = width - parent.getPaddingRight() - mediaView.getMeasuredWidth();
            int mediaBottom = y + mediaView.getMeasuredHeight();
            // For items that ItemUtil.isArabicItem reports as Arabic, the image moves to the left
            // side; otherwise it is right-aligned.
            if (ItemUtil.isArabicItem(item)) {
                mediaView.layout(paddingLeft, y, paddingLeft + mediaView.getMeasuredWidth(), mediaBottom);
            } else {
                mediaView.layout(x, y, x + mediaView.getMeasuredWidth(), mediaBottom);
            }
            int imageAttributionX = x + mediaView.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
            imageAttributionView.layout(imageAttributionX, y + mediaView.getMeasuredHeight(), imageAttributionX + imageAttributionView.getMeasuredWidth(), y + mediaView.getMeasuredHeight() + imageAttributionView.getMeasuredHeight());
        } else if (layout == Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The full-height image is placed from the top padding, regardless of the text above.
            int t = parent.getPaddingTop();
            int r = width - parent.getPaddingRight();
            int b = t + mediaView.getMeasuredHeight();
            mediaView.layout(r - mediaView.getMeasuredWidth(), t, r, b);
            overlayView.layout(r - mediaView.getMeasuredWidth(), t, r, b);
            // image attribution goes under the image
            imageAttributionView.layout(r - imageAttributionView.getMeasuredWidth(), b, r, b + imageAttributionView.getMeasuredHeight());
        }

        if (excerptView.getVisibility() == View.VISIBLE) {
            int x = paddingLeft;
            // A wide full-bleed excerpt starts at the middle and drops below the image attribution
            // placed there.
            if (wideLayout && layout == PostItemView.Layout.FULL_BLEED) {
                x = paddingLeft + width / 2;
                if (hasImageAttribution) {
                    y += imageAttributionView.getMeasuredHeight() + spacing;
                }
            }
            excerptView.layout(x, y, x + excerptView.getMeasuredWidth(), y + excerptView.getMeasuredHeight());
        }
    }
}
