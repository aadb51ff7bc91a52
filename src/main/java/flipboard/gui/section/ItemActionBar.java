/*
 * Builds and fills the row of actions shown under a FeedItem in a Section. Construction reads two
 * preferences, then inflates and binds the children; setItem decides which buttons and counts are
 * visible, stores the item and section, and fills the counts from the item's commentary. While the
 * bar is attached it observes the primary item, so each commentary change refreshes the counts,
 * the face pile and the like button. setInverted switches text and tint colors between white and
 * black variants. onMeasure and onLayout put the action buttons at the top right, the activity
 * text at the bottom right, and the face pile or comment icon followed by a count text on the
 * left.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import static flipboard.abtest.ExperimentFlags.allowCommentsForAll;
import static flipboard.abtest.ExperimentFlags.useSocialCounts;

import flipboard.abtest.ExperimentFlags;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.comments.OverlappingFacePileView;
import flipboard.model.Author;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FacebookMessengerProxy;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ColorFilterUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/** Bar with the flip, share, like, comment and overflow actions of an item and its social counts. */
public class ItemActionBar extends FLViewGroup implements FeedItem.CommentaryChangedObserver {
    /**
     * Set once in setup; when true, setItem hides share and flip in favor of the more button, and
     * updateCommentary never shows the activity text.
     */
    private boolean useOverflowMenu;
    FLChameleonImageView shareButton;
    FLChameleonImageView likeButton;
    FLChameleonImageView moreButton;
    FLChameleonImageView flipButton;
    FLStaticTextView commentTextView;
    ImageView commentIconView;
    FLTextView activityTextView;
    LinearLayout actionItemsContainer;
    OverlappingFacePileView overlappingFacePileView;
    FLTextView socialTextView;

    private boolean inverted;

    /**
     * Whether counts are filled and the item observed; computed in setItem and read again on
     * attach and detach, so add and remove use the same decision.
     */
    private boolean hasSocialId;

    FeedItem item;
    Section section;
    /**
     * Package-visible because the generated binder reads it in the like click handler.
     */
    boolean useSimpleCuration;
    private ConfigService serviceConfig;
    /**
     * Reused list, cleared and rebuilt on every updateCommentary and handed to the face pile view;
     * it never holds more than three entries.
     */
    private List<Author> facePileAuthors;

    public ItemActionBar(Context context) {
        super(context);
        setup();
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ItemActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Runs from every constructor; the preferences are read only here, so a later change to them
     * affects only bars created afterwards.
     */
    private void setup() {
        useSimpleCuration = !FlipboardApplication.disableSimpleCuration &&
                FlipboardManager.instance.sharedPreferences.getBoolean("use_simple_curation", false);
        useOverflowMenu = FlipboardManager.instance.sharedPreferences.getBoolean("use_item_action_overflow_menu", false) || ExperimentFlags.showItemActionOverflow;

        int padding = getResources().getDimensionPixelSize(R.dimen.item_action_card_top_bottom_padding);
        setPadding(getResources().getDimensionPixelSize(R.dimen.item_action_card_item_left),
                padding, 0, padding);

        // Inflation must come before ButterKnife.bind, since binding finds the children by id and
        // fails on any that is missing.
        LayoutInflater.from(getContext()).inflate(R.layout.item_action_card_content, this);
        ButterKnife.bind(this);

        setBackgroundResource(R.drawable.item_action_background_drawable);
        // Taps on the bar itself open the commentary with the "layout_item" source; item and
        // section are null until setItem has run.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialHelper.showCommentary(item, section, (FlipboardActivity) getContext(), "layout_item");
            }
        });
        if (FacebookMessengerProxy.isActive) {
            shareButton.setImageResource(R.drawable.ic_fbmessenger);
        }
        // Capacity 3 matches the face pile cap in updateCommentary.
        facePileAuthors = new ArrayList<>(3);
    }

    /**
     * Only index 0 maps to a view; any other index, or a flip button that is GONE, gives null,
     * while an INVISIBLE flip button is still returned.
     */
    public final View getFlipButtonIfVisible(int index) {
        if (index == 0 && flipButton.getVisibility() != GONE) {
            return flipButton;
        } else {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        measureView(activityTextView, widthMeasureSpec, heightMeasureSpec);
        measureView(actionItemsContainer, widthMeasureSpec, heightMeasureSpec);
        // Social stuff
        int rightHeaderWidth = getWidthWithMargins(actionItemsContainer);
        measureChildWithMargins(commentTextView, widthMeasureSpec, rightHeaderWidth, heightMeasureSpec, 0);
        measureChildWithMargins(commentIconView, widthMeasureSpec, rightHeaderWidth, heightMeasureSpec, 0);
        measureView(overlappingFacePileView, widthMeasureSpec, heightMeasureSpec);
        // The count text reserves the face pile plus the right-hand column that defines the band:
        // the activity text when visible, else the button container. Example: with a 480 px spec,
        // a 60 px face pile and a 120 px container, the text is measured against what remains of
        // 480 after 180 px, padding and its own margins.
        int width = getWidthWithMargins(overlappingFacePileView);
        if (activityTextView.getVisibility() == View.VISIBLE) {
            width += getWidthWithMargins(activityTextView);
        } else {
            width += rightHeaderWidth;
        }
        measureChildWithMargins(socialTextView, widthMeasureSpec, width, heightMeasureSpec, 0);

        // Height is the tallest left-side child, or the container stacked over the activity text
        // when that pair is taller, plus vertical padding; e.g. a 48 px container over a 20 px
        // activity text beats a 40 px face pile, giving 68 plus padding.
        int h = Math.max(Math.max(Math.max(Math.max(
                getHeightWithMargins(commentTextView),
                getHeightWithMargins(commentIconView)),
                getHeightWithMargins(overlappingFacePileView)),
                getHeightWithMargins(socialTextView)),
                getHeightWithMargins(actionItemsContainer) + getHeightWithMargins(activityTextView))
                + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        // Despite their names, paddingRight and paddingBottom are the inner right and bottom edges
        // in local coordinates.
        int paddingRight = r - l - getPaddingRight();
        int paddingBottom = b - t - getPaddingBottom();
        int layoutY;

        // Right Header Layout
        int rightHeaderPadding = 0;
        layoutY = getPaddingTop();
        // The left-side views are centred vertically in the band of whichever of these two
        // right-hand views is visible.
        layoutBottom(activityTextView, paddingBottom, paddingLeft, paddingRight, Gravity.RIGHT);
        layoutTop(actionItemsContainer, layoutY, paddingLeft, paddingRight, Gravity.RIGHT);
        int top, bottom;
        if (activityTextView.getVisibility() == View.VISIBLE) {
            top = activityTextView.getTop();
            bottom = activityTextView.getBottom();
        } else {
            top = actionItemsContainer.getTop();
            bottom = actionItemsContainer.getBottom();
        }
        // When the chosen view has no height, the band falls back to the full padded height.
        if (top == bottom) {
            top = getPaddingTop();
            bottom = paddingBottom;
        }
        if (overlappingFacePileView.getVisibility() == VISIBLE) {
            // rightHeaderPadding becomes the left padding plus what layoutLeft returns for the
            // face pile or the comment icon, and is where the count text starts.
            rightHeaderPadding = paddingLeft + layoutLeft(overlappingFacePileView, paddingLeft, top, bottom, Gravity.CENTER_VERTICAL);
        } else {
            rightHeaderPadding = paddingLeft + layoutLeft(commentIconView, paddingLeft, top, bottom, Gravity.CENTER_VERTICAL);
        }
        // Social Header Layout
        if (socialTextView.getVisibility() == View.VISIBLE) {
            // setItem leaves at most one of socialTextView and commentTextView visible; only the
            // one chosen here is laid out.
            layoutLeft(socialTextView, rightHeaderPadding, top, bottom, Gravity.CENTER_VERTICAL);
        } else {
            layoutLeft(commentTextView, rightHeaderPadding, top, bottom, Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Acts only on a change. Button tints go through updateSocialButtons, which does nothing while
     * serviceConfig is still unset.
     */
    public void setInverted(boolean value) {
        if (value != this.inverted) {
            this.inverted = value;
            updateSocialButtons();

            // Update colors
            int color = getResources().getColor(value ? R.color.white_opaque_85 : R.color.black_opaque_70);
            activityTextView.setTextColor(color);
            updateColors();
            socialTextView.setTextColor(color);
            moreButton.setDefaultColor(color);
        }
    }

    /**
     * Mutating before tinting keeps the tint from reaching other users of the ic_chat drawable
     * that share its state.
     */
    private void updateColors() {
        int defaultColor = getResources().getColor(inverted ? R.color.white_opaque_66 : R.color.black_opaque_70);
        int activeColor = getResources().getColor(inverted ? R.color.white_opaque_85 : R.color.black_opaque_70);
        commentTextView.setTextColor(activeColor);
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chat, null);
        d = d.mutate();
        d = ColorFilterUtil.tintDrawable(d, defaultColor);
        commentIconView.setImageDrawable(d);
    }

    /**
     * Visibility is settled in stages that can override earlier ones: service, overflow mode,
     * social-count mode, reply permission, then simple curation. Example: with the overflow menu
     * on and canLike false, the like button ends up GONE even for the flipboard service.
     */
    public final void setItem(Section section, FeedItem item) {
        // Get serviceConfig based on the shared service in the item's content hierarchy, independent of the section.
        String serviceName = item.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }

        serviceConfig = FlipboardManager.instance.getConfigService(serviceName);
        flipButton.setTag(item);

        // Like and comment are only shown for the flipboard service.
        if (serviceName.equals("flipboard")) {
            likeButton.setVisibility(View.VISIBLE);
            commentTextView.setVisibility(View.VISIBLE);
            commentIconView.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.GONE);
            commentTextView.setVisibility(View.GONE);
            commentIconView.setVisibility(View.GONE);
        }
        if (this.useOverflowMenu) {
            likeButton.setVisibility(item.canLike? View.VISIBLE : View.GONE);
            shareButton.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(item.canShareUrl() ? View.VISIBLE : View.GONE);
            flipButton.setVisibility(item.canShareLink ? View.VISIBLE : View.GONE);
            if (!item.canLike) {
                likeButton.setVisibility(View.GONE);
            }
        }

        // Show compact or expanded social counts
        overlappingFacePileView.setVisibility(useSocialCounts ? View.VISIBLE : View.GONE);
        commentIconView.setVisibility(useSocialCounts ? View.GONE : View.VISIBLE);
        socialTextView.setVisibility(useCompactCounts() ? View.VISIBLE : View.GONE);
        commentTextView.setVisibility(useCompactCounts() ? View.GONE : View.VISIBLE);

        // Hide comment activity if the item can't be replied to
        if (!item.canReply) {
            commentTextView.setVisibility(View.GONE);
            commentIconView.setVisibility(View.GONE);
            socialTextView.setVisibility(View.GONE);
            overlappingFacePileView.setVisibility(View.GONE);
        }

        // Show simple activity instead
        if (useSimpleCuration) {
            // Hide the old UI
            activityTextView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            // useSimpleCuration is fixed for the bar, so each setItem replaces this listener with
            // one that captures the new section and item.
            likeButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SocialHelper.handleLikeLongPress((FlipboardActivity) getContext(),
                            (View) getParent(), section, item, "layout");
                    return true;
                }
            });
        }

        // item must be assigned before updateSocialButtons, which reads the liked state from it.
        this.item = item;
        this.section = section;
        updateSocialButtons();

        updateColors();

        // Only show social counts if it's using the flipboard service or has an social id.
        String serviceId = item.getPrimaryItem().service;
        // An item counts as social when its primary item has a social id or comes from the
        // flipboard service; only then are counts filled here and the observer registered on
        // attach.
        hasSocialId = (item.getPrimaryItem().getSocialId() != null || (serviceId != null && serviceId.equals("flipboard")));
        if (hasSocialId) {
            updateCommentary(item.getPrimaryItem());
        }
    }

    /**
     * True when counts go into socialTextView rather than commentTextView.
     */
    private boolean useCompactCounts() {
        return useSocialCounts || useSimpleCuration;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasSocialId) {
            item.getPrimaryItem().addObserver(this);
            updateCommentary(item.getPrimaryItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hasSocialId) {
            item.getPrimaryItem().removeObserver(this);
        }
    }

    @Override
    public void onCommentaryChanged(FeedItem feedItem, int status) {
        updateCommentary(feedItem);
        updateSocialButtons();
    }

    /**
     * Rebuilds the count texts and face pile from feedItem.commentary. With no commentary object
     * only the face pile step runs, so the texts keep whatever they showed before.
     */
    private void updateCommentary(FeedItem feedItem) {
        boolean showFlipboardActivity = false;
        CommentaryResult.Item ci = feedItem.commentary;
        facePileAuthors.clear();
        if (ci != null) {
            List<String> items = new ArrayList<>(3);
            // With simple curation, or where the section allows it, all commentary is counted
            boolean override = useSimpleCuration || (section.allowsAllCommentary() && allowCommentsForAll);
            String likesText = ItemDisplayUtil.formatCount(getResources(),
                    ci.getCountForType("likes", override), R.string.social_counts_var_likes, R.string.social_counts_likes);
            String commentsText = ItemDisplayUtil.formatCount(getResources(),
                    ci.getCountForType("comments", override), R.string.social_counts_var_comments, R.string.social_counts_comments);
            String flipsText = ItemDisplayUtil.formatCount(getResources(),
                    ci.getCountForType("shares", override), R.string.social_counts_var_flips, R.string.social_counts_flips);

            String activityText;
            if (useSimpleCuration) {
                // Likes and flips are counted together, followed by the comment count
                int shareLikeCount = ci.getCountForType("likes", override) + ci.getCountForType("shares", override);
                // Example: 4 likes and 2 shares give a single count of 6, formatted with the
                // flipped strings.
                String shareLikeText = ItemDisplayUtil.formatCount(getResources(), shareLikeCount,
                        R.string.social_activity_var_flipped, R.string.social_activity_flipped);
                if (shareLikeText != null) {
                    items.add(shareLikeText);
                }

                if (commentsText != null) {
                    items.add(commentsText);
                }

                // A null from formatCount is treated as nothing to show; when every part is null
                // there is no activity text.
                if (items.isEmpty()) {
                    activityText = null;
                } else {
                    activityText = Format.format(getResources().getString(R.string.social_activity_generic), items);
                }
            } else {
                if (likesText != null) {
                    items.add(likesText);
                }
                if (flipsText != null) {
                    items.add(flipsText);
                }
                if (items.isEmpty()) {
                    activityText = null;
                } else {
                    activityText = Format.format(getResources().getString(R.string.social_activity_generic), items);
                }
                // Show activity text if there is an activity and that the items cards don't have the overflow menu turned on
                if (activityText != null && !this.useOverflowMenu) {
                    this.activityTextView.setVisibility(View.VISIBLE);
                    this.activityTextView.setText(activityText);
                } else {
                    this.activityTextView.setVisibility(View.GONE);
                }
                // Only the comment count is shown next to the face pile
                activityText = commentsText;
            }

            // With no counts at all, a no-activity message is shown and the face pile later falls
            // back to the user's own flipboard account.
            if (activityText == null) {
                showFlipboardActivity = true;
                activityText = getContext().getString(R.string.social_no_activity);
            }

            // Display comment count text
            if (useCompactCounts()) {
                socialTextView.setText(activityText);
            } else {
                commentTextView.setText(activityText);

            }

            // Update face pile
            if (ci.commentary != null) {
                // Scans in order, skips entries whose isFacepile is false, and stops once three
                // authors are collected.
                for (int i = 0, size = ci.commentary.size(); i < size && facePileAuthors.size() < 3; i++) {
                    Commentary commentary = ci.commentary.get(i);
                    if (commentary.isFacepile()) {
                        facePileAuthors.add(commentary);
                    }
                }
            }
        }

        // Same condition as useCompactCounts. An empty pile gets one placeholder: the user's
        // flipboard account when there was no activity and that account exists, otherwise an empty
        // Author.
        if (useSocialCounts || useSimpleCuration) {
            if (facePileAuthors.size() == 0) {
                if (showFlipboardActivity) {
                    final Account flipboardAccount = FlipboardManager.instance.user.getAccountByService("flipboard");
                    if (flipboardAccount != null) {
                        facePileAuthors.add(new Author(flipboardAccount));
                    } else {
                        facePileAuthors.add(new Author());
                    }
                } else {
                    facePileAuthors.add(new Author());
                }

            }
            // Update the facepile with whatever authors were given
            overlappingFacePileView.setFacePileList(facePileAuthors);
        }
    }

    private void updateSocialButtons() {
        // Social button states are only updated once the service config is known
        if (serviceConfig != null) {
            FlipboardUtil.updateSocialButton(shareButton, inverted, false);
            // Share and flip are always drawn inactive; only the like button reflects the primary
            // item's liked state.
            FlipboardUtil.updateSocialButton(likeButton, inverted, this.item.getPrimaryItem().isLiked());
            FlipboardUtil.updateSocialButton(flipButton, inverted, false);
        }
    }

    /**
     * Called by the binder's share listener; with the Messenger proxy active the share goes to
     * Messenger, matching the icon set in setup.
     */
    public void onShareClicked() {
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        if (FacebookMessengerProxy.isActive) {
            FacebookMessengerProxy.shareToMessenger(section, item);
        } else {
            SocialHelper.shareItem(flipboardActivity, item, section, "layout");
        }
    }

    /**
     * Called from the comment text, the activity text and the simple-curation snackbar action; it
     * differs from the bar's own click only by the "layout_button" source.
     */
    public final void openCommentDialog() {
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        SocialHelper.showCommentary(item, section, flipboardActivity, "layout_button");
    }
}
