/*
 * Lays out one feed item card on phones. bind fills the title, excerpt, image, attribution bars,
 * caret, topic tag and video icon from a FeedItem and its Section. measure, called by the
 * container, decides which bars show from the available size and subtracts their heights. On the
 * first pass it picks a PostItemView layout with chooseLayout and locks it through applyLayout,
 * then sizes the image, title, tag and excerpt against the height that is left. layout places the
 * children from those measurements, and resetLayout unlocks the choice so the next measure picks
 * again. initViews must run before bind, and bind before measure, because measure reads item and
 * the views set up there.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TopicTagView;
import flipboard.gui.section.AttributionPublisher;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.util.Collections;
import java.util.List;

public class PostItemPhone implements View.OnClickListener, View.OnLongClickListener, PostItemView.ItemLayout {
    /**
     * Null when the container is in edit mode; otherwise the context cast to FlipboardActivity,
     * used for inflation, resources and opening items.
     */
    final FlipboardActivity activity;
    /**
     * The view group whose children this helper binds, adds to, measures and positions; its
     * padding frames the text column.
     */
    private final ViewGroup container;
    /**
     * title through videoIcon, and the three dimension fields, are filled by the view binder
     * during initViews.
     */
    FLStaticTextView title;
    FLStaticTextView excerpt;

    /**
     * Pixel sizes read from dimension resources. spacing is the gap between stacked children,
     * bottomInset pushes the top bars down when insetEnabled is set, and tagMargin separates the
     * topic tag from its neighbours.
     */
    int spacing;
    int bottomInset;
    int tagMargin;

    FLMediaViewGroup image;
    FLStaticTextView imageAttribution;
    View gradient;
    View gradientTopHalf;
    View caretWrapper;
    FLChameleonImageView caretIcon;
    TopicTagView topicTagView;
    ImageView videoIcon;
    /**
     * Inflated in initViews rather than bound from the layout; placed at the top of the card when
     * the caret layout is not used.
     */
    AttributionServiceInfo serviceAttribution;
    /**
     * Created in initViews; shown only in action-bar mode, anchored at the bottom of the card.
     */
    ItemActionBar actionBar;

    /**
     * The section and item currently bound.
     */
    Section section;
    /**
     * The small attribution listener reads these fields at click time, so it acts on whichever
     * item was bound last.
     */
    FeedItem item;

    /**
     * Support attribution and authors
     **/
    private AttributionSmall smallAttribution;
    /**
     * Found in the container directly in initViews, not through the binder; measure shows it only
     * in action-bar mode and only when it has text.
     */
    private AttributionPublisher publisherAttribution;

    /**
     * In some cases the layout is implied/forced, and in others, it's determined by examining the first image.
     * The ItemLayout policy chooses.
     */
    private PostItemView.Layout layout;

    /**
     * Once the layout has been chosen, we don't want to switch it during the measure passes. If this is true,
     * refuse to update layout during measure().
     */
    private boolean layoutLocked;

    /**
     * If this number is set, it will be cached as the width of the image and we will always force the image
     * into that space.
     */
    private int cachedImageWidth = 0;

    /**
     * Set by setGalleryPost. loadImages reads it to fetch up to four croppable images instead of
     * one, and measure clears it when there is too little room below the images.
     */
    private boolean multiImage = false;

    /**
     * Used to control whether the full-bleed layout is possible.
     */
    private boolean insetEnabled;

    /**
     * A wide image causes the article to be constrained vertically. Enabling this allows this component to
     * rearrange to put the text over the image.
     */
    private boolean tallImageAllowed;

    /**
     * Does the current image have a caption
     */
    private boolean hasImageAttribution;

    public PostItemPhone(Context context, ViewGroup container) {
        // In edit mode the context is not cast, so no activity is kept.
        this.activity = container.isInEditMode() ? null : (FlipboardActivity) context;
        this.container = container;
    }

    @Override public void onClick(View v) {
        // Passed to image.setImages in loadImages, so taps on the media forward to the container's
        // own click handling.
        container.performClick();
    }

    @Override public boolean onLongClick(View v) {
        // Long presses are forwarded the same way and report whether the container consumed them.
        return container.performLongClick();
    }

    @Override public final void initViews() {
        // Must run once before bind. After the binder fills the fields, three more children are
        // inflated or created and appended to the container after the layout's own children.
        publisherAttribution = (AttributionPublisher) container.findViewById(R.id.publisher_attribution);
        ButterKnife.bind(this, container);

        // Inflated with no parent, so addView gives it the container's default layout params.
        serviceAttribution = (AttributionServiceInfo) View.inflate(activity, R.layout.attribution_service_info, null);
        container.addView(serviceAttribution);

        smallAttribution = (AttributionSmall) View.inflate(activity, R.layout.attribution_small, null);
        container.addView(smallAttribution);

        actionBar = new ItemActionBar(activity);
        container.addView(actionBar);
    }

    @Override public final View getActionView(int which) {
        // Only index 0 is handled. It returns the action bar's flip button when the bar is shown,
        // otherwise the small attribution's action view when that bar is shown. Any other index,
        // or both bars gone, gives null.
        View view = null;
        switch (which) {
            case 0:
                if (actionBar.getVisibility() != View.GONE) {
                    view = actionBar.getFlipButtonIfVisible(which);
                } else if (smallAttribution.getVisibility() != View.GONE) {
                    view = smallAttribution.getActionView(which);
                }
                break;
        }
        return view;
    }

    @Override public final void setClickListener(int which, View.OnClickListener listener) {
        switch (which) {
            case 0:
                // For index 0 the listener goes on both candidates that exist, because which bar
                // shows is decided later in measure.
                View v = actionBar.getFlipButtonIfVisible(which);
                if (v != null) {
                    v.setOnClickListener(listener);
                }
                v = smallAttribution.getActionView(which);
                if (v != null) {
                    v.setOnClickListener(listener);
                }
                break;
        }
    }

    @Override public final void setFullBleed(boolean enable) {
        // insetEnabled makes chooseLayout return FULL_BLEED unless the post is a gallery, and
        // layout pushes the top bars down by bottomInset.
        insetEnabled = enable;
    }

    @Override public final void setCanFullBleed(boolean enable) {
        // tallImageAllowed gates the FULL_BLEED choice in chooseLayout for wide images that fill
        // most of the height.
        tallImageAllowed = enable;
    }

    @Override public final boolean canFullBleed() {
        // False until a layout has been applied, and again after resetLayout.
        return layout != null && layout == PostItemView.Layout.FULL_BLEED;
    }

    @Override public final void setGalleryPost(boolean isMultiImage) {
        // Read by loadImages during bind, so it affects which images load only when set before
        // bind.
        this.multiImage = isMultiImage;
    }

    @Override public final void bind(final Section section, final FeedItem item) {
        // Fills the children from the item and hides each one whose content is missing. Visibility
        // of the bars is left to measure, which decides it from the space available.
        this.item = item;
        this.section = section;

        // Title
        String strippedText = item.getStrippedTitle();
        // A null stripped title hides the title view.
        if (strippedText != null) {
            title.setText(strippedText);
        }
        else {
            title.setVisibility(View.GONE);
        }

        // Excerpt
        strippedText = item.getStrippedExcerptText();
        // Falls back to the primary item's plain text when no stripped excerpt exists; with
        // neither, the excerpt is hidden.
        String text = strippedText == null ? item.getPrimaryItem().getPlainText() : strippedText;
        if (text != null) {
            excerpt.setTextWithLanguage(text, item.language);
        }
        else {
            excerpt.setVisibility(View.GONE);
        }

        // Image and attribution
        if (item.hasImage()) {
            // The caption is upper-cased, and hasImageAttribution then tells measure and layout to
            // size and place it.
            if (item.imageAttribution != null) {
                hasImageAttribution = true;
                imageAttribution.setText(item.imageAttribution.toUpperCase());
                imageAttribution.setVisibility(View.VISIBLE);
            }
            // Hands the image list to the media view; loadImages chooses one image or a gallery
            // from multiImage.
            loadImages();
        }
        else {
            image.setVisibility(View.GONE);
        }

        // Small attribution
        smallAttribution.setItem(section, item);
        serviceAttribution.setItem(section, item);

        // Show the caret unless the item hides it
        if (!item.hideCaretIcon) {
            serviceAttribution.setCaretEnabled(true);
        }

        // Action bar
        actionBar.setItem(section, item);

        // Click listeners
        smallAttribution.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the outer fields rather than the bind parameters, so the latest bound item
                // is used.
                SocialHelper.handleItemClick(PostItemPhone.this.item, PostItemPhone.this.section, activity, "layout_button");
            }
        });

        // Publisher attribution
        publisherAttribution.setItem(section, item);

        // Caret
        caretWrapper.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Captures the bind parameters and anchors the caret menu at the caret icon.
                FlipboardUtil.showCaretMenu(section, item, caretIcon, "layout");
            }
        });

        // Topic tag
        FeedSectionLink topicSectionLink = item.getTopicSectionLink();
        // The tag shows only for a topic link with a non-empty title; measure may still hide it
        // when space runs short or the small attribution shows.
        if (topicSectionLink != null && !TextUtils.isEmpty(topicSectionLink.title)) {
            topicTagView.setItem(section, item, topicSectionLink);
            topicTagView.setVisibility(View.VISIBLE);
        }
        else {
            topicTagView.setVisibility(View.GONE);
        }
        topicTagView.setSelected(true);

        // Inline video
        final FeedItem videoItem = item.getInlineH264OrYoutubeVideoItem();
        // Without an inline video item the icon's visibility and listener are left untouched.
        if (videoItem != null) {
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    // Opens the item first, then 500 ms later, through a post on the tapped view,
                    // opens it again with the video item.
                    ActivityUtil.openItem(activity, item, section, "layout_video_indicator");
                    v.postDelayed(new Runnable() {
                        @Override public void run() {
                            ActivityUtil.openItemWithVideo(activity, item, section, "layout_video_indicator", videoItem);
                        }
                    }, 500);
                }
            });
        }
    }

    @Override public final FeedItem getItem() {
        return item;
    }

    @Override public final int getViewType() {
        // Reports the cached image width as the view type.
        return cachedImageWidth;
    }

    @Override public final void setPosition(int position) {
        // The value becomes cachedImageWidth. When it is non-zero, the right-image branches of
        // measure use it as the exact image width instead of computing one.
        cachedImageWidth = position;
    }

    @Override public final PostItemView.Layout getLayout() {
        return layout;
    }

    public final void applyLayout(PostItemView.Layout newLayout) {
        // Sets the layout and locks it so later measure passes reuse it, then shows, hides and
        // recolours children. FULL_BLEED shows the gradient, hides the excerpt, inverts every
        // shown bar and uses a white title; other layouts do the opposite.
        layout = newLayout;
        layoutLocked = true;

        gradient.setVisibility(newLayout == PostItemView.Layout.FULL_BLEED ? View.VISIBLE : View.GONE);
        excerpt.setVisibility(newLayout == PostItemView.Layout.FULL_BLEED ? View.GONE : View.VISIBLE);
        if (smallAttribution.getVisibility() != View.GONE) {
            smallAttribution.setInverted(newLayout == PostItemView.Layout.FULL_BLEED);
        }
        if (serviceAttribution.getVisibility() != View.GONE) {
            serviceAttribution.setInverted(newLayout == PostItemView.Layout.FULL_BLEED);
        }
        if (actionBar.getVisibility() != View.GONE) {
            actionBar.setInverted(newLayout == PostItemView.Layout.FULL_BLEED);
        }
        if (publisherAttribution.getVisibility() != View.GONE) {
            publisherAttribution.setInverted(newLayout == PostItemView.Layout.FULL_BLEED);
        }
        title.setTextColor(newLayout == PostItemView.Layout.FULL_BLEED ? container.getResources()
                .getColor(R.color.gui_white) : container.getResources().getColor(R.color.gui_text_dark));

        // Every layout but IMAGE_RIGHT clears the excerpt's block. The else branch runs only for
        // IMAGE_RIGHT, where its inner test holds, so IMAGE_RIGHT hides the image caption.
        if (newLayout != PostItemView.Layout.IMAGE_RIGHT) {
            // excerpt shouldn't be floating next to image
            excerpt.setBlock(null, 0, 0);
        } else if (newLayout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            imageAttribution.setVisibility(View.GONE);
        }

        // Only NO_IMAGE hides the media. The caret is dark grey for NO_IMAGE and IMAGE_RIGHT,
        // which show it over the plain background, and white otherwise.
        image.setVisibility(newLayout != PostItemView.Layout.NO_IMAGE ? View.VISIBLE : View.GONE);
        caretIcon.setDefaultColorResource(newLayout == PostItemView.Layout.NO_IMAGE
                || newLayout == PostItemView.Layout.IMAGE_RIGHT ? R.color.gui_grey_dark : R.color.gui_white);

        // Asks for a new pass so the changed visibilities get measured.
        container.requestLayout();
    }

    public final void resetLayout() {
        // Undoes the lock and the parts of applyLayout that measure does not redo, so the next
        // measure chooses a layout again from the current item and size.
        layoutLocked = false;
        excerpt.setBlock(null, 0, 0);
        image.setVisibility(View.VISIBLE);
        gradientTopHalf.setVisibility(View.GONE);
        layout = null;
        container.requestLayout();
    }

    @Override public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Extract the bounds for the item
        Image imageObject = item.getImage();
        // A missing image yields zero sizes, and chooseLayout turns zero sizes into NO_IMAGE.
        int originalImageWidth = imageObject != null ? imageObject.getOriginal_width() : 0;
        int originalImageHeight = imageObject != null ? imageObject.getOriginal_height() : 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - container.getPaddingLeft() - container.getPaddingRight();
        int innerHeight = height - container.getPaddingTop() - container.getPaddingBottom();
        // The thresholds below are in dp. At density 2 an inner width of 720 px is 360 dp, and
        // densityLarge is 200 px.
        float density = activity.getResources().getDisplayMetrics().density;
        float densityWidth = innerWidth / density;
        float densityHeight = innerHeight / density;
        int densityLarge = (int) (100 * density);
        // large uses the full height including padding but the inner width. A 720 by 500 px card
        // at density 2 gives 250 dp of height and is not large.
        boolean large = ((int) (height / density)) > 300 && ((densityWidth) > 300);
        boolean isFACTIVA = "factiva".equals(item.service);    // NO CARET!

        // Turn on the caret when things are small enough and it makes sense.  Otherwise, just use normal attribution.
        boolean useCaretLayout = !large && !isFACTIVA;
        // The caret replaces the service attribution only on cards that are not large, and never
        // for factiva items.
        if (useCaretLayout) {
            serviceAttribution.setVisibility(View.GONE);
            caretWrapper.setVisibility(View.VISIBLE);
            caretWrapper.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        else {
            caretWrapper.setVisibility(View.GONE);
            serviceAttribution.setVisibility(View.VISIBLE);
        }
        // The config flag hides the service attribution whichever case was chosen.
        if (FlipboardManager.instance.getConfig().HideServiceAttribution) {
            serviceAttribution.setVisibility(View.GONE);
        }

        boolean actionBarMode;
        // Cards that are large, or whose inner area is over 140 dp tall and 220 dp wide, show the
        // action bar. The 360 by 250 dp example qualifies. Smaller cards show the small
        // attribution only if one of its three parts is visible, so the action bar and small
        // attribution are never both shown.
        if (large) {
            // Always hide the small attribution bar if item is huge
            actionBarMode = true;
            actionBar.setVisibility(View.VISIBLE);
            smallAttribution.setVisibility(View.GONE);
        }
        else if (densityHeight > 140 && densityWidth > 220) {
            actionBarMode = true;
            actionBar.setVisibility(View.VISIBLE);
            smallAttribution.setVisibility(View.GONE);
        }
        else {
            actionBarMode = false;
            actionBar.setVisibility(View.GONE);
            if (smallAttribution.primaryView.getVisibility() != View.VISIBLE
                    && smallAttribution.secondaryView.getVisibility() != View.VISIBLE
                    && smallAttribution.tertiaryView.getVisibility() != View.VISIBLE) {
                smallAttribution.setVisibility(View.GONE);
            }
            else {
                smallAttribution.setVisibility(View.VISIBLE);
            }
        }
        // The topic tag gives way whenever the small attribution is shown.
        if (smallAttribution.getVisibility() == View.VISIBLE) {
            topicTagView.setVisibility(View.GONE);
        }

        // Publisher attribution appears only in action-bar mode and only when it has text.
        publisherAttribution.setVisibility(actionBarMode && !TextUtils.isEmpty(publisherAttribution.getText()) ? View.VISIBLE : View.GONE);

        // Reserve space for the authorAttribution metadata next
        int remainingHeight = height;
        if (publisherAttribution.getVisibility() != View.GONE) {
            publisherAttribution.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            // Publisher attribution costs its height plus one spacing.
            remainingHeight -= publisherAttribution.getMeasuredHeight() + spacing;
        }

        // Reserve space for the action bar and small bottom bar
        if (smallAttribution.getVisibility() != View.GONE) {
            // The bottom and top bars are measured at the full width because layout places them
            // from x = 0.
            smallAttribution.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            remainingHeight -= smallAttribution.getMeasuredHeight();
        }

        // Reserve space for the caret/service attribution
        if (serviceAttribution.getVisibility() != View.GONE) {
            serviceAttribution.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            // layout is still null on the first pass, so this overlay case applies only once
            // IMAGE_TOP is locked. The attribution then sits over the image with a top gradient
            // two spacings taller than it, and its height is not subtracted.
            if (layout == PostItemView.Layout.IMAGE_TOP && serviceAttribution.isOverlay()) {
                serviceAttribution.setInverted(true);
                gradientTopHalf.setVisibility(View.VISIBLE);
                gradientTopHalf.measure(MeasureSpec
                        .makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(serviceAttribution.getMeasuredHeight() + spacing * 2, MeasureSpec.EXACTLY));
            }
            else {
                // A service attribution that is not an overlay costs its height.
                remainingHeight -= serviceAttribution.getMeasuredHeight();
            }
        }

        if (actionBar.getVisibility() != View.GONE) {
            actionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            remainingHeight -= actionBar.getMeasuredHeight();
        }

        if (videoIcon.getVisibility() != View.GONE) {
            // UNSPECIFIED lets the video icon take its natural size, and layout centres it on the
            // image.
            videoIcon.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.UNSPECIFIED));
        }

        // Choose a layout algorithm
        if (!layoutLocked) {
            // If there is not enough space for the images on top, fall back to a single image
            if (multiImage && remainingHeight - densityLarge < (int) (200 * density)) {
                // A gallery needs densityLarge plus 200 dp below the bars, which is 600 px at
                // density 2. Falling short clears multiImage for good and reloads a single image.
                multiImage = false;
                loadImages();
            }
            // chooseLayout gets the inner width but the height left after the bars. applyLayout
            // locks the result, so later passes of the same cycle skip this block.
            PostItemView.Layout style = chooseLayout(innerWidth, remainingHeight, item, insetEnabled, tallImageAllowed, multiImage);
            applyLayout(style);
        }

        // Subtract the top padding from the parent so that the image or excerpt overflow will be constrained to the bounds
        if (layout == PostItemView.Layout.NO_IMAGE || layout == PostItemView.Layout.IMAGE_RIGHT) {
            remainingHeight = Math.max(0, remainingHeight - container.getPaddingTop());
        }

        // Image
        if (originalImageWidth > 0 && layout == PostItemView.Layout.IMAGE_TOP) {
            // In IMAGE_TOP the caption may take at most half of what is left, and its height is
            // taken before the image is sized.
            if (hasImageAttribution) {
                imageAttribution.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec
                        .AT_MOST), MeasureSpec.makeMeasureSpec(remainingHeight / 2, MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - imageAttribution.getMeasuredHeight());
            }
            // A gallery leaves densityLarge below the images.
            int imageMaxHeight = multiImage ? remainingHeight - densityLarge : remainingHeight;
            image.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(imageMaxHeight, MeasureSpec.AT_MOST));
            // A caption wider than the image is re-measured to the image width, keeping its height
            // exact.
            if (imageAttribution.getMeasuredWidth() > image.getMeasuredWidth()) {
                imageAttribution.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec
                        .AT_MOST), MeasureSpec.makeMeasureSpec(imageAttribution.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
            remainingHeight = Math.max(0, remainingHeight - image.getMeasuredHeight());
        }

        // Get the size of the title for the remaining space
        int titleLength = item.title != null ? item.title.length() : 0;
        // The starting title size comes from the inner size in dp. Over 500 wide and 250 tall
        // gives 69; under 200 wide or 130 tall gives 30; under 370 tall gives 37; otherwise 40.
        // The 360 by 250 dp example starts at 37.
        int titleSizeRes = R.dimen.font_size_40;
        if (densityWidth > 500 && densityHeight > 250) {
            titleSizeRes = R.dimen.font_size_69;
         } else if (densityWidth < 200 || densityHeight < 130) {
            titleSizeRes = R.dimen.font_size_30;
        } else if (densityHeight < 370) {
            titleSizeRes = R.dimen.font_size_37;
        }

        // Title
        titleSizeRes = pickTitleSize(titleSizeRes, innerWidth, titleLength, remainingHeight);
        int titlePixels = activity.getResources().getDimensionPixelSize(titleSizeRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlePixels);

        // These pieces show over the image so measure accordingly
        if (layout == PostItemView.Layout.FULL_BLEED) {
            // In FULL_BLEED the image covers the whole card height and the text is laid over it.
            image.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int textAreaHeight = 0;

            // Components need to be show on the image should sit on top of the gradient
            if (serviceAttribution.getVisibility() != View.GONE) {
                // The top gradient covers the service attribution, plus bottomInset when
                // insetEnabled, plus six spacings for the fade; with no service attribution it is
                // hidden.
                textAreaHeight += serviceAttribution.getMeasuredHeight();
                if (insetEnabled) {
                    textAreaHeight += bottomInset;
                }
            }
            if (textAreaHeight > 0) {
                textAreaHeight += spacing * 6;// Extra width to give the gradient some place to work with
                gradientTopHalf.setVisibility(View.VISIBLE);
                gradientTopHalf.measure(MeasureSpec
                        .makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(textAreaHeight, MeasureSpec.EXACTLY));
            }
            else {
                gradientTopHalf.setVisibility(View.GONE);
            }

            if (title.getVisibility() == View.VISIBLE) {
                title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                remainingHeight -= title.getMeasuredHeight();
                remainingHeight = Math.max(0, remainingHeight);

                // Reflow for the caret
                if (useCaretLayout && remainingHeight < caretWrapper.getMeasuredHeight()) {
                    title.measure(MeasureSpec.makeMeasureSpec(innerWidth - caretWrapper.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(title.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }

            if (topicTagView.getVisibility() == View.VISIBLE) {
                topicTagView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.UNSPECIFIED));
                // The tag is dropped when it and its margin do not fit. Otherwise a remainder
                // shorter than the caret narrows the tag by the caret width and re-measures the
                // title at its own height.
                if (remainingHeight < topicTagView.getMeasuredHeight() + tagMargin) {
                    topicTagView.setVisibility(View.GONE);
                }
                else {
                    remainingHeight -= topicTagView.getMeasuredHeight();
                    remainingHeight = Math.max(0, remainingHeight);
                    if (useCaretLayout && remainingHeight < caretWrapper.getMeasuredHeight()) {
                        topicTagView.measure(MeasureSpec.makeMeasureSpec(innerWidth - caretWrapper.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(topicTagView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                        if (title.getVisibility() == View.VISIBLE) {
                            title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(title.getMeasuredHeight(), MeasureSpec.EXACTLY));
                        }
                    }
                }
            }

            // Subtract the height of the attribution bar and the spacings
            int gradHeight = title.getMeasuredHeight() + spacing * 6 + topicTagView.getMeasuredHeight() + tagMargin;
            if (smallAttribution.getVisibility() != View.GONE) {
                gradHeight += smallAttribution.getMeasuredHeight();
            }
            if (actionBar.getVisibility() != View.GONE) {
                gradHeight += actionBar.getMeasuredHeight();
            }
            if (publisherAttribution.getVisibility() != View.GONE) {
                gradHeight += publisherAttribution.getMeasuredHeight();
            }
            gradient.measure(
                    MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(gradHeight, MeasureSpec.EXACTLY)
            );
        }
        else {
            // IMAGE_RIGHT_FULL_HEIGHT skips the title and tag here; they are measured later, once
            // the image width is known.
            if (title.getVisibility() == View.VISIBLE && layout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                if (useCaretLayout && (layout == PostItemView.Layout.NO_IMAGE || layout == PostItemView.Layout.IMAGE_RIGHT)) {
                    // With the caret over a plain background, the title gets a TOP_RIGHT block
                    // sized from the caret icon's measurements and an exact inner width.
                    title.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, innerWidth - caretIcon.getMeasuredWidth() - spacing, caretIcon.getMeasuredHeight());
                    title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), MeasureSpec
                            .makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));

                }
                else {
                    title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                }
                remainingHeight -= title.getMeasuredHeight();
                remainingHeight = Math.max(0, remainingHeight);
            }

            if (topicTagView.getVisibility() == View.VISIBLE && layout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                topicTagView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.UNSPECIFIED));
                if (remainingHeight < topicTagView.getMeasuredHeight() + tagMargin) {
                    topicTagView.setVisibility(View.GONE);
                }
                else {
                    // In the caret case a fitting tag re-measures the title at its own height with
                    // an at-most width.
                    if (title.getVisibility() == View.VISIBLE && useCaretLayout && (layout == PostItemView.Layout.NO_IMAGE || layout == PostItemView.Layout.IMAGE_RIGHT)) {
                        title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(title.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                    // Here the tag costs its height plus tagMargin, while the FULL_BLEED branch
                    // subtracts only its height.
                    remainingHeight -= topicTagView.getMeasuredHeight() + tagMargin;
                }
            }
        }

        // One more spacing is taken before the image and excerpt share what is left.
        remainingHeight = Math.max(0, remainingHeight - spacing);
        if (layout == PostItemView.Layout.IMAGE_RIGHT) {
            int maxImageHeight = remainingHeight;
            // In IMAGE_RIGHT the image is first fitted to half the inner width. A 600 px inner
            // width gives 300 px, and a 400 by 300 image then wants 225 px of height.
            int maxImageWidth = innerWidth / 2;   // Image should not be more than 1/2 the width of the inner space (minus padding)

            int imageHeight = maxImageWidth * originalImageHeight / originalImageWidth;
            maxImageHeight = Math.max(0, maxImageHeight - spacing);
            // When that is too tall, the width is scaled to the allowed height instead. With 200
            // px allowed, the 400 by 300 image gets 266 px wide; a cached width overrides the
            // result.
            if (imageHeight > maxImageHeight) {
                int scaledMaxImageWidth = maxImageHeight * originalImageWidth / originalImageHeight;
                if (cachedImageWidth != 0) {
                    scaledMaxImageWidth = cachedImageWidth;
                }

                // At 100 px or less the image is measured to zero size and the cache is left
                // unchanged.
                if (scaledMaxImageWidth > 100) {
                    // Scale down image and measure
                    int imageAttributionHeight = 0;
                    if (hasImageAttribution) {
                        imageAttribution.measure(MeasureSpec.makeMeasureSpec(scaledMaxImageWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxImageHeight, MeasureSpec.AT_MOST));
                        imageAttributionHeight += imageAttribution.getMeasuredHeight();
                    }
                    // The caption's height comes out of the exact image height, so image and
                    // caption together fill maxImageHeight.
                    image.measure(
                            MeasureSpec.makeMeasureSpec(scaledMaxImageWidth, MeasureSpec.EXACTLY),                                      // Use scaled maximum width
                            MeasureSpec.makeMeasureSpec(maxImageHeight - imageAttributionHeight, MeasureSpec.EXACTLY)
                    );

                    // Store the measured width
                    cachedImageWidth = image.getMeasuredWidth();
                }
                else {
                    // Obliterate the image
                    image.measure(
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
                    );
                }
            }
            else {
                // When it fits at half width, that width is an upper bound, or exact when a width
                // is cached. The height is the computed one minus the caption.
                int specWidth = maxImageWidth;
                int specWidthMode = MeasureSpec.AT_MOST;
                if (cachedImageWidth != 0) {
                    specWidth = cachedImageWidth;
                    specWidthMode = MeasureSpec.EXACTLY;
                }

                if (hasImageAttribution) {
                    imageAttribution.measure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.AT_MOST), MeasureSpec
                            .makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }

                image.measure(
                        MeasureSpec.makeMeasureSpec(specWidth, specWidthMode),
                        MeasureSpec.makeMeasureSpec(hasImageAttribution ? imageHeight - imageAttribution.getMeasuredHeight() : imageHeight, MeasureSpec.EXACTLY)
                );

                // Store the measured width
                cachedImageWidth = image.getMeasuredWidth();
                if (hasImageAttribution && imageAttribution.getMeasuredWidth() > image.getMeasuredWidth()) {
                    imageAttribution.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec
                            .makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }
            }

            if (excerpt.getVisibility() == View.VISIBLE) {
                // The excerpt gets a TOP_RIGHT block with the width beside the image and a height
                // of image plus spacing plus caption. The publisher attribution and its spacing
                // are subtracted because layout places it between the title and the excerpt, so it
                // already pushes the excerpt down.
                int blockHeight = image.getMeasuredHeight() + spacing;
                if (hasImageAttribution) {
                    blockHeight += imageAttribution.getMeasuredHeight();
                }
                if (publisherAttribution.getVisibility() != View.GONE) {
                    blockHeight -= publisherAttribution.getMeasuredHeight() + spacing;
                }
                excerpt.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, innerWidth - image.getMeasuredWidth() - spacing, blockHeight);
                excerpt.measure(
                        MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxImageHeight, MeasureSpec.AT_MOST)
                );
            }

            if (layout == PostItemView.Layout.IMAGE_RIGHT) {
                // Publisher attribution is narrowed to the width beside the image, less three
                // spacings, keeping its measured height.
                if (publisherAttribution.getVisibility() != View.GONE) {
                    publisherAttribution.measure(
                            MeasureSpec.makeMeasureSpec(width - image.getMeasuredWidth() - spacing * 3, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
                }
            }
        }
        else {
            if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                // The image runs from the top bar to the bottom bars, and its width follows the
                // aspect ratio capped at two fifths of the inner width. A 500 px inner height less
                // 100 px of bars leaves 400; a 300 by 600 image then wants 200 px, under the 240
                // px cap for a 600 px inner width.
                int newHeight = innerHeight;

                if (smallAttribution.getVisibility() != View.GONE) {
                    newHeight -= smallAttribution.getMeasuredHeight();
                }
                if (serviceAttribution.getVisibility() != View.GONE) {
                    newHeight -= serviceAttribution.getMeasuredHeight();
                }
                if (actionBar.getVisibility() != View.GONE) {
                    newHeight -= actionBar.getMeasuredHeight();
                }
                Image imageObj = item.getImage();
                int newImageWidth = imageObj.getOriginal_width() * newHeight / imageObj.getOriginal_height();
                int maxImageWidth = innerWidth * 2 / 5;
                newImageWidth = Math.min(newImageWidth, maxImageWidth);

                int specWidth = newImageWidth;
                int specWidthMode = MeasureSpec.AT_MOST;
                // A cached width is used exactly, replacing the computed one.
                if (cachedImageWidth != 0) {
                    specWidth = cachedImageWidth;
                    specWidthMode = MeasureSpec.EXACTLY;
                }
                // Widths of 100 px or less collapse the image to zero size.
                if (specWidth > 100) {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(specWidth, specWidthMode),
                            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)
                    );
                }
                else {
                    image.measure(
                            MeasureSpec.makeMeasureSpec(0, specWidthMode),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
                    );
                }

                // Store the measured width
                cachedImageWidth = image.getMeasuredWidth();
                // The title size is picked again for the column left of the image.
                titleSizeRes = pickTitleSize(titleSizeRes, innerWidth - cachedImageWidth - spacing, titleLength, remainingHeight);
                titlePixels = activity.getResources().getDimensionPixelSize(titleSizeRes);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlePixels);

                // innerWidth now means the text column, and the title, tag and excerpt below are
                // measured to it.
                innerWidth = innerWidth - (image.getMeasuredWidth() + spacing);

                // Re-measure to find the resulting height with the new width.
                if (title.getVisibility() == View.VISIBLE) {
                    title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST));
                    remainingHeight = Math.max(0, remainingHeight - title.getMeasuredHeight());
                }

                if (topicTagView.getVisibility() == View.VISIBLE) {
                    topicTagView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.UNSPECIFIED));
                    if (remainingHeight < topicTagView.getMeasuredHeight() + tagMargin) {
                        topicTagView.setVisibility(View.GONE);
                    }
                    else {
                        remainingHeight -= topicTagView.getMeasuredHeight() + tagMargin;
                    }
                }

                if (publisherAttribution.getVisibility() != View.GONE) {
                    publisherAttribution.measure(
                            MeasureSpec.makeMeasureSpec(width - image.getMeasuredWidth() - spacing * 3, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
                }
                // With the caret layout a gradient the size of the image is measured; layout
                // places it over the image when the caret shows.
                if (useCaretLayout) {
                    gradientTopHalf.setVisibility(View.VISIBLE);
                    gradientTopHalf.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec
                            .makeMeasureSpec(image.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }

            // After one more spacing, the excerpt takes what remains with an at-most width.
            remainingHeight = Math.max(0, remainingHeight - spacing);

            if (excerpt.getVisibility() == View.VISIBLE) {
                excerpt.measure(
                        MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST)
                );
            }
        }
    }

    @Override public final void layout(int l, int t, int r, int b) {
        // Places the children using the sizes from measure. The bars go first: the small
        // attribution at the bottom with the action bar above it, and at the top either the
        // service attribution or the caret in the top-right corner, both pushed down by
        // bottomInset when insetEnabled. The content is then placed by the locked layout. With no
        // layout applied, only the bars are placed.
        int width = r - l;
        int height = b - t;
        int xLeft = container.getPaddingLeft();
        int yTop = container.getPaddingTop();
        int yBottom = height;

        // Bottom anchored elements
        if (smallAttribution.getVisibility() != View.GONE) {
            // yBottom tracks the top of the lowest placed bar.
            yBottom = height - smallAttribution.getMeasuredHeight();
            smallAttribution.layout(
                    0, yBottom,
                    smallAttribution.getMeasuredWidth(), height
            );
        }
        if (serviceAttribution.getVisibility() != View.GONE) {
            int y = 0;
            if (insetEnabled) {
                y += bottomInset;
            }
            serviceAttribution.layout(
                    0, y,
                    serviceAttribution.getMeasuredWidth(), y + serviceAttribution.getMeasuredHeight()
            );
        }
        else if (caretWrapper.getVisibility() != View.GONE) {
            int y = 0;
            if (insetEnabled) {
                y += bottomInset;
            }
            caretWrapper.layout(
                    width - caretWrapper.getMeasuredWidth(), y,
                    width, y + caretWrapper.getMeasuredHeight()
            );
        }

        if (actionBar.getVisibility() != View.GONE) {
            // The action bar's bottom is set to height; measure never shows it together with the
            // small attribution.
            yBottom = yBottom - actionBar.getMeasuredHeight();
            actionBar.layout(
                    0, yBottom,
                    actionBar.getMeasuredWidth(), height
            );
        }

        if (layout == PostItemView.Layout.IMAGE_TOP) {
            // The image starts below the service attribution, or at the top edge when the
            // attribution is an overlay drawn over it.
            int y = 0;
            if (serviceAttribution.getVisibility() != View.GONE) {
                if (!serviceAttribution.isOverlay()) {
                    y += serviceAttribution.getMeasuredHeight();
                }
            }
            if (gradientTopHalf.getVisibility() != View.GONE) {
                gradientTopHalf.layout(0, 0, gradientTopHalf.getMeasuredWidth(), gradientTopHalf.getMeasuredHeight());
            }

            image.layout(0, y, image.getMeasuredWidth(), y + image.getMeasuredHeight());
            if (videoIcon.getVisibility() != View.GONE) {
                layoutVideoIcon(0, y);
            }

            y += image.getMeasuredHeight();

            // The topic tag overlaps the bottom of the image, tagMargin above its lower edge.
            if (topicTagView.getVisibility() != View.GONE) {
                topicTagView.layout(
                        spacing, y - topicTagView.getMeasuredHeight() - tagMargin,
                        spacing + topicTagView.getMeasuredWidth(), y - tagMargin
                );
            }

            if (hasImageAttribution) {
                // The caption is right-aligned to the image and shifted left by the left padding.
                int xOffset = image.getMeasuredWidth() - imageAttribution.getMeasuredWidth();
                xOffset -= container.getPaddingLeft();
                imageAttribution.layout(
                        xOffset, y,
                        xOffset + imageAttribution.getMeasuredWidth(), y + imageAttribution.getMeasuredHeight()
                );
                y += imageAttribution.getMeasuredHeight();
            }
            y += spacing;

            if (title.getVisibility() == View.VISIBLE) {
                title.layout(xLeft, y, xLeft + title.getMeasuredWidth(), y + title.getMeasuredHeight());
                y += title.getMeasuredHeight() + spacing;
            }

            if (publisherAttribution.getVisibility() != View.GONE) {
                publisherAttribution.layout(
                        xLeft, y,
                        xLeft + publisherAttribution.getMeasuredWidth(), y + publisherAttribution.getMeasuredHeight()
                );
                y += publisherAttribution.getMeasuredHeight() + spacing;
            }

            if (excerpt.getVisibility() == View.VISIBLE) {
                int excerptWidth = excerpt.getMeasuredWidth();
                excerpt.layout(xLeft, y, xLeft + excerptWidth, y + excerpt.getMeasuredHeight());
            }
        }
        else if (layout == PostItemView.Layout.FULL_BLEED) {
            // The image fills the card from the top-left, and the bottom gradient ends at the
            // image's bottom edge.
            image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());
            if (videoIcon.getVisibility() != View.GONE) {
                layoutVideoIcon(0, 0);
            }
            if (gradientTopHalf.getVisibility() != View.GONE) {
                gradientTopHalf.layout(0, 0, gradientTopHalf.getMeasuredWidth(), gradientTopHalf.getMeasuredHeight());
            }

            int y = image.getMeasuredHeight();
            int gradientHeight = gradient.getMeasuredHeight();
            gradient.layout(0, y - gradientHeight, image.getMeasuredWidth(), y);

            // y walks upward from one spacing above the image bottom.
            y -= spacing;
            if (publisherAttribution.getVisibility() != View.GONE) {
                // Publisher attribution goes right above the bottom bars, and yBottom moves above
                // it.
                yBottom = yBottom - publisherAttribution.getMeasuredHeight() - spacing;
                publisherAttribution.layout(
                        xLeft, yBottom,
                        xLeft + publisherAttribution.getMeasuredWidth(), yBottom + publisherAttribution.getMeasuredHeight()
                );
            }

            if (hasImageAttribution) {
                int xOffset = image.getMeasuredWidth() + xLeft - imageAttribution.getMeasuredWidth();
                imageAttribution.layout(
                        xOffset, y,
                        xOffset + imageAttribution.getMeasuredWidth(), y + imageAttribution.getMeasuredHeight()
                );
                y -= imageAttribution.getMeasuredHeight();
            }

            if (title.getVisibility() == View.VISIBLE) {
                // With the small attribution shown and not stacked, the title goes above the
                // caption position. Otherwise it sits one spacing above the lowest placed bar.
                if (smallAttribution.getVisibility() != View.GONE && !smallAttribution.stacked) {
                    y -= title.getMeasuredHeight();
                }
                else {
                    y = yBottom - spacing - title.getMeasuredHeight();
                }
                title.layout(xLeft, y, xLeft + title.getMeasuredWidth(), y + title.getMeasuredHeight());
            }

            // The tag goes above the title, using the y left by the title step.
            if (topicTagView.getVisibility() != View.GONE) {
                topicTagView.layout(
                        xLeft, y - topicTagView.getMeasuredHeight() - tagMargin,
                        xLeft + topicTagView.getMeasuredWidth(), y - tagMargin
                );
            }
        }
        else if (layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.NO_IMAGE) {
            // Stacks from the top: space for the service attribution, then the topic tag, the
            // title, the image and publisher attribution side by side, and finally the excerpt.
            if (serviceAttribution.getVisibility() != View.GONE) {
                yTop += serviceAttribution.getMeasuredHeight();
            }
            if (topicTagView.getVisibility() != View.GONE) {
                topicTagView.layout(
                        xLeft, yTop,
                        xLeft + topicTagView.getMeasuredWidth(), yTop + topicTagView.getMeasuredHeight()
                );
                yTop += topicTagView.getMeasuredHeight() + tagMargin;
            }

            if (title.getVisibility() != View.GONE) {
                title.layout(xLeft, yTop, xLeft + title.getMeasuredWidth(), yTop + title.getMeasuredHeight());
                yTop += title.getMeasuredHeight() + spacing;
            }

            int excerptLeft = xLeft;

            if (image.getVisibility() != View.GONE) {
                int imageLeft = width - spacing - image.getMeasuredWidth();
                // For Arabic items the image moves to the left edge and the publisher attribution
                // to the right.
                if (ItemUtil.isArabicItem(item)) {
                    imageLeft = spacing;
                    excerptLeft = width - spacing - publisherAttribution.getMeasuredWidth();
                }
                image.layout(imageLeft, yTop, imageLeft + image.getMeasuredWidth(), yTop + image.getMeasuredHeight());
                if (videoIcon.getVisibility() != View.GONE) {
                    // The video icon is centred on the image only when it fits with a spacing to
                    // spare.
                    if (isVideoIconInside()) {
                        layoutVideoIcon(imageLeft, yTop);
                    }
                }

                // getBottom already reflects the layout call just above.
                int bottom = image.getBottom();
                if (imageAttribution.getVisibility() != View.GONE) {
                    int imageAttributionTop = bottom + spacing;
                    int imageAttributionLeft = imageLeft;

                    imageAttribution.layout(
                            imageAttributionLeft, imageAttributionTop,
                            imageAttributionLeft + imageAttribution.getMeasuredWidth(), imageAttributionTop + imageAttribution
                                    .getMeasuredHeight()
                    );
                }
            }

            if (publisherAttribution.getVisibility() != View.GONE) {
                publisherAttribution.layout(excerptLeft, yTop, excerptLeft + publisherAttribution.getMeasuredWidth(), yTop + publisherAttribution.getMeasuredHeight());
                yTop += publisherAttribution.getMeasuredHeight() + spacing;
            }

            // The excerpt starts at the left padding; its width and block come from measure.
            excerpt.layout(
                    xLeft, yTop,
                    xLeft + excerpt.getMeasuredWidth(), yTop + excerpt.getMeasuredHeight()
            );
        }
        else if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (serviceAttribution.getVisibility() != View.GONE) {
                yTop += serviceAttribution.getMeasuredHeight();
            }

            // The image sits one spacing in from the right edge, from the top bar downward, with
            // the text column at the left.
            int imageRight = width - spacing;
            int imageLeft = imageRight - image.getMeasuredWidth();
            int imageBottom = yTop + image.getMeasuredHeight();
            image.layout(imageLeft, yTop, imageRight, imageBottom);
            if (videoIcon.getVisibility() != View.GONE) {
                if (isVideoIconInside()) {
                    layoutVideoIcon(imageLeft, yTop);
                }
            }
            // The top gradient was measured to the image's size in the caret case and is laid over
            // the image.
            if (caretWrapper.getVisibility() != View.GONE) {
                gradientTopHalf.layout(imageLeft, yTop, imageRight, imageBottom);
            }

            if (topicTagView.getVisibility() != View.GONE) {
                topicTagView.layout(
                        xLeft, yTop,
                        xLeft + topicTagView.getMeasuredWidth(), yTop + topicTagView.getMeasuredHeight()
                );
                yTop += topicTagView.getMeasuredHeight() + tagMargin;
            }

            title.layout(xLeft, yTop, xLeft + title.getMeasuredWidth(), yTop + title.getMeasuredHeight());

            yTop += title.getMeasuredHeight() + spacing;

            if (publisherAttribution.getVisibility() != View.GONE) {
                publisherAttribution.layout(xLeft, yTop, xLeft + publisherAttribution.getMeasuredWidth(), yTop + publisherAttribution.getMeasuredHeight());
                yTop += publisherAttribution.getMeasuredHeight() + spacing;
            }

            int excerptBottom = yTop + excerpt.getMeasuredHeight();
            excerpt.layout(
                    xLeft, yTop,
                    xLeft + excerpt.getMeasuredWidth(), excerptBottom
            );
        }
    }

    /**
     * Based on the size and information about the item, select a suitable layout.
     * Various rules factor into where the image is placed.
     */
    public static PostItemView.Layout chooseLayout(int width, int height, FeedItem item, boolean insetEnabled, boolean tallImageAllowed, boolean multiImage) {
        // Rules run in order and the first match wins: gallery, inset, no image, tiny area,
        // missing sizes, then the aspect tests.
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        int widthInDps = (int) (width / density);
        int heightInDps = (int) (height / density);
        int areaInDps = widthInDps * heightInDps;
        PostItemView.Layout style = null;
        // Areas under 21000 square dp, such as 140 by 140 dp, get no image.
        int tinyLayoutLimit = 21000;

        // Special case: pics at top
        if (multiImage) {
            style = PostItemView.Layout.IMAGE_TOP;
        }

        // Special case: full bleed
        if (style == null && insetEnabled) {
            style = PostItemView.Layout.FULL_BLEED;
        }

        // Special case: no image
        if (style == null && !item.hasImage()) {
            style = PostItemView.Layout.NO_IMAGE;
        }

        // Tiny layout
        if (style == null && (width == 0 || height == 0 || areaInDps < tinyLayoutLimit)) {
            style = PostItemView.Layout.NO_IMAGE;
        }

        if (style == null) {
            Image imageObject = item.getImage();
            int originalImageWidth = imageObject != null ? imageObject.getOriginal_width() : 0;
            int originalImageHeight = imageObject != null ? imageObject.getOriginal_height() : 0;

            if (originalImageWidth == 0 || originalImageHeight == 0) {
                // No image
                style = PostItemView.Layout.NO_IMAGE;
            }
            else {
                // Condition 1: Article will be full bleed if a wide, non-graphic image fills most of the height
                float imageHeightPx = ((float) originalImageHeight / (float) originalImageWidth) * width;
                // imageHeightPx is the image height when scaled to the full width. At density 2 in
                // a 720 by 600 px area, a 1000 by 500 image is 360 px or 180 dp tall, which is 60%
                // of the 300 dp height, so it is not FULL_BLEED even when allowed.
                float imageHeightInDps = imageHeightPx / density;
                // Compares the original pixel width with the area width in dp divided by 1.3; in
                // the example 1000 against about 277 passes.
                boolean wideEnough = originalImageWidth > widthInDps / 1.3;
                if (tallImageAllowed && (imageHeightInDps / (float) heightInDps > .8) && wideEnough && !imageObject.isGraphic()) {
                    style = PostItemView.Layout.FULL_BLEED;
                }
                else {

                    // Condition 2: Article will be image top if enough height is left below a wide image for the title
                    float contentHeight = height - imageHeightPx;
                    int contentHeightInDps = (int) (contentHeight / density);
                    // The title needs 40 dp when it is longer than 3 characters and 80 dp when it
                    // is longer than 30.
                    int wallOfText = 0;
                    if (item.getStrippedTitle() != null) {
                        if (item.getStrippedTitle().length() > 3) {
                            wallOfText += 40;
                        }
                        if (item.getStrippedTitle().length() > 30) {
                            wallOfText += 40;
                        }
                    }
                    // In the example, 600 - 360 = 240 px leaves 120 dp. That is more than 80 for a
                    // 40-character title, and the image is landscape and wide enough, so the
                    // result is IMAGE_TOP.
                    if (contentHeightInDps > wallOfText && originalImageWidth > originalImageHeight && wideEnough) {
                        style = PostItemView.Layout.IMAGE_TOP;
                    }
                    else {
                        // This is the width the image would take at full height. A 500 by 1000
                        // image at 300 dp high takes 150 dp, under half of 360, so it gets
                        // IMAGE_RIGHT_FULL_HEIGHT; IMAGE_RIGHT needs over half and at least 180 dp
                        // of height.
                        float imageOccupiedWidth = (float) originalImageWidth / originalImageHeight * heightInDps;
                        if (heightInDps >= 180
                                && imageOccupiedWidth / widthInDps > 0.5F) {
                            style = PostItemView.Layout.IMAGE_RIGHT;
                        }
                        else {
                            style = PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT;
                        }
                    }
                }
            }
        }

        return style;
    }

    private int pickTitleSize(int titleSizeRes, int width, int titleLength, int remainingHeight) {
        // Steps the size down 69, 40, 37, 30 until FLTextUtil.textFits accepts it for the given
        // width, title length, max lines and height, with 1.8 as its first argument. Size 30 is
        // returned without being tested, and a start of 37 can only drop to 30.
        int titlePixels = activity.getResources().getDimensionPixelSize(titleSizeRes);
        while (titleSizeRes != R.dimen.font_size_30 && !FLTextUtil.textFits(1.8, width, titleLength, title.getMaxLines(), titlePixels, remainingHeight)) {
            switch (titleSizeRes) {
                case R.dimen.font_size_69:
                    titleSizeRes = R.dimen.font_size_40;
                    break;
                case R.dimen.font_size_40:
                    titleSizeRes = R.dimen.font_size_37;
                    break;
                case R.dimen.font_size_37:
                    titleSizeRes = R.dimen.font_size_30;
                    break;
            }
            titlePixels = activity.getResources().getDimensionPixelSize(titleSizeRes);
        }
        return titleSizeRes;
    }

    private void loadImages() {
        // A gallery loads up to four croppable images, otherwise a one-element list of the main
        // image. The size check skips setImages for an empty gallery list, and this instance goes
        // in as both listener arguments.
        List<Image> photos;
        if (multiImage) {
            photos = item.getCroppableImages(4);
        }
        else {
            photos = Collections.singletonList(item.getImage());
        }
        if (photos.size() > 0) {
            image.setImages(photos, this, this);
        }
    }

    private void layoutVideoIcon(int xLeft, int y) {
        // Centres the icon on an image placed at (xLeft, y). A 300 by 200 image at (400, 50) with
        // a 60 by 60 icon gives (520, 120).
        int xOffset = xLeft + (image.getMeasuredWidth() - videoIcon.getMeasuredWidth()) / 2;
        int yOffset = y + (image.getMeasuredHeight() - videoIcon.getMeasuredHeight()) / 2;
        videoIcon.layout(
                xOffset, yOffset,
                xOffset + videoIcon.getMeasuredWidth(), yOffset + videoIcon.getMeasuredHeight()
        );
    }

    private boolean isVideoIconInside() {
        // True when the icon plus one spacing fits inside the image in both width and height.
        return videoIcon.getMeasuredWidth() + spacing <= image.getMeasuredWidth() && (videoIcon.getMeasuredHeight() + spacing <= image.getMeasuredHeight());
    }
}
