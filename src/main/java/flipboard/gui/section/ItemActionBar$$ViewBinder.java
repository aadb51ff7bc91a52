/*
 * Binds the child views of an ItemActionBar and wires its click handlers. bind looks up each
 * required child by id and stores it in the bar's fields. For the five clickable views it also
 * attaches a debouncing listener that calls back into the bar, and keeps those views in an
 * InnerUnbinder. unbind later clears those five listeners and drops every reference, and a second
 * unbind call throws.
 */
package flipboard.gui.section;

import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemActionOverflowSheet;
import flipboard.app.R;
import flipboard.toolbox.ColorFilterUtil;
import flipboard.util.SocialHelper;

public class ItemActionBar$$ViewBinder<T extends ItemActionBar> implements ViewBinder<T> {
    /**
     * Each findRequiredView fails when its id is absent, so the layout inflated into the bar must
     * contain all ten ids used here.
     */
    @Override public final Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
        View view;
        view = finder.findRequiredView(source, R.id.item_action_card_flip_it_button, "field 'flipButton'");
        target.flipButton = finder.castView(view, R.id.item_action_card_flip_it_button, "field 'flipButton'");
        view = finder.findRequiredView(source, R.id.item_action_card_share_button, "field 'shareButton' and method 'onShareClicked'");
        target.shareButton = finder.castView(view, R.id.item_action_card_share_button, "field 'shareButton'");
        // Kept so unbind can remove the listener; the views that get no listener (flip, comment
        // icon, container, face pile, social count) are not tracked.
        unbinder.shareButtonView = view;
        // The debouncing listener drops a tap that arrives before the previous one has been
        // handled, so a quick double tap triggers a single share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onShareClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.item_action_card_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        target.likeButton = finder.castView(view, R.id.item_action_card_like_button, "field 'likeButton'");
        unbinder.likeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                // The cast assumes the bar sits in a FlipboardActivity; any other context throws
                // ClassCastException here.
                FlipboardActivity flipboardActivity = ((FlipboardActivity) target.getContext());
                // With simple curation, tapping an item that is not yet liked shows a confirmation
                // snackbar instead of liking; an item that is already liked, or any tap without
                // simple curation, goes to SocialHelper.toggleLike.
                if (target.useSimpleCuration && !target.item.getPrimaryItem().isLiked()) {
                    final int color = target.getResources().getColor(R.color.white_opaque_66);
                    Snackbar snackbar = Snackbar.make(target.getRootView().findViewById(android.R.id.content),
                            target.getResources().getString(R.string.social_comment_like_confirm), Snackbar.LENGTH_LONG);
                    // Once the snackbar appears, the bar stops observing commentary changes on the
                    // primary item, and registers again only when onAttachedToWindow runs.
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar snackbar) {
                            target.item.getPrimaryItem().removeObserver(target);
                        }
                    });
                    // The snackbar action opens the same comment dialog as tapping the comment
                    // text.
                    snackbar.setAction(target.getResources().getString(R.string.social_comment_like_confirm_action), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            target.openCommentDialog();
                        }
                    });
                    snackbar.setActionTextColor(color);
                    // The snackbar is restyled in place: a red background, then the text, the
                    // action and a heart icon all in the white_opaque_66 color.
                    Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                    snackbarLayout.setBackgroundResource(R.color.error_red);
                    TextView textView = (TextView) snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
                    // The message view is found by the design library's id; if it is missing, the
                    // snackbar still shows, only with unstyled text.
                    if (textView != null) {
                        textView.setTextColor(color);

                        textView.setGravity(Gravity.CENTER_VERTICAL);

                        Drawable heartDrawable = target.getResources().getDrawable(R.drawable.heart_full);
                        if (heartDrawable != null) {
                            heartDrawable.setColorFilter(ColorFilterUtil.createColorFilter(target.getContext(), R.color.white_opaque_66));
                            textView.setCompoundDrawablesWithIntrinsicBounds(heartDrawable, null, null, null);
                            // The gap between heart and text reuses the bar's left padding
                            // dimension.
                            textView.setCompoundDrawablePadding(target.getResources().getDimensionPixelOffset(R.dimen.item_action_card_item_left));
                        }
                    }
                    snackbar.show();
                } else {
                    // Every other case, including a tap on an already liked item, toggles the like
                    // with the "layout" source tag.
                    SocialHelper.toggleLike(target.item, flipboardActivity, target.section, "layout");
                }
            }
        });
        view = finder.findRequiredView(source, R.id.item_action_card_more_button, "field 'morebutton' and method 'showItemActions'");
        target.moreButton = finder.castView(view, R.id.item_action_card_more_button, "field 'morebutton'");
        unbinder.moreButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                // Opens the overflow action sheet for the bar's current section and item.
                ItemActionOverflowSheet.show(((FlipboardActivity) target.getContext()), target.section, target.item, "item_action_overflow", null);
            }
        });
        view = finder.findRequiredView(source, R.id.item_action_card_social_comment_text, "field 'commentTextView' and method 'onSocialCommentClick'");
        target.commentTextView = finder.castView(view, R.id.item_action_card_social_comment_text, "field 'commentTextView'");
        unbinder.commentTextView = view;
        // The comment text and, below, the activity text both open the comment dialog; the comment
        // icon between them is bound with no listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.openCommentDialog();
            }
        });
        view = finder.findRequiredView(source, R.id.item_action_card_social_comment_icon, "field 'commentIconView'");
        target.commentIconView = finder.castView(view, R.id.item_action_card_social_comment_icon, "field 'commentIconView'");
        view = finder.findRequiredView(source, R.id.item_action_card_social_comment_activity, "field 'activityTextView' and method 'onSocialCommentClick'");
        target.activityTextView = finder.castView(view, R.id.item_action_card_social_comment_activity, "field 'activityTextView'");
        unbinder.activityTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.openCommentDialog();
            }
        });
        view = finder.findRequiredView(source, R.id.item_action_card_action_items_container, "field 'actionItemsContainer'");
        target.actionItemsContainer = finder.castView(view, R.id.item_action_card_action_items_container, "field 'actionItemsContainer'");
        view = finder.findRequiredView(source, R.id.item_action_card_comment_facepile, "field 'overlappingFacePileView'");
        target.overlappingFacePileView = finder.castView(view, R.id.item_action_card_comment_facepile, "field 'overlappingFacePileView'");
        view = finder.findRequiredView(source, R.id.item_action_card_social_count_view, "field 'socialTextView'");
        target.socialTextView = finder.castView(view, R.id.item_action_card_social_count_view, "field 'socialTextView'");
        return unbinder;
    }

    /**
     * Holds the target and the five clickable views between bind and unbind.
     */
    protected static class InnerUnbinder<T extends ItemActionBar> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        View shareButtonView;
        View likeButtonView;
        View moreButtonView;
        View commentTextView;
        View activityTextView;

        @Override
        public void unbind() {
            // target doubles as the bound flag: null means unbind has already run.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // With the listeners removed, later taps no longer call into the bar.
            for (View view : new View[]{shareButtonView, likeButtonView, moreButtonView, commentTextView, activityTextView}) {
                view.setOnClickListener(null);
            }
            // Dropping the references lets the views and the bar be collected even while this
            // unbinder is still held.
            shareButtonView = likeButtonView = moreButtonView = commentTextView = activityTextView = null;
            target = null;
        }
    }
}
