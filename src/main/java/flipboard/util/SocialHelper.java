package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.FlipUIController;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;

/**
 * The social actions on an item: like, share, flip into a magazine, and its comments. Likes go to the server; its
 * reply (the item's commentary) updates the item, and so every view that shows the item's counts.
 */
public class SocialHelper {

    /** Sharing (flipping into magazines) needs the app's own account. */
    public static boolean canShare() {
        return !FlipboardManager.instance.user.hasNoFlipboardAccount();
    }

    /** Likes the item, or takes the like back when the user likes it already. */
    public static void toggleLike(FeedItem item, final FlipboardActivity activity, Section section, String navFrom) {
        final FeedItem primary = item.getPrimaryItem();
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        flipboardManager.getFlap().like(flipboardManager.user, primary, !primary.isLiked(), new Flap.TypedResultObserver<CommentaryResult>() {
            @Override
            public void onSuccess(CommentaryResult result) {
                if (result.success && result.items != null && !result.items.isEmpty()) {
                    primary.setCommentary(result.items.get(0));
                } else {
                    FLToast.showError(activity, activity.getString(R.string.generic_error));
                }
            }

            @Override
            public void onFailure(String message) {
                onSuccess(new CommentaryResult());
            }
        });
    }

    /** The long press on the like button likes at once, without the confirmation a tap asks for. */
    public static void handleLikeLongPress(FlipboardActivity activity, View parent, Section section, FeedItem item, String navFrom) {
        if (!item.getPrimaryItem().isLiked()) {
            toggleLike(item, activity, section, navFrom);
        }
    }

    /** Shows the item's comments, each with its author, or that it has none. */
    public static void showCommentary(FeedItem item, Section section, FlipboardActivity activity, String navFrom) {
        CommentaryResult.Item commentary = item.getPrimaryItem().commentary;
        List<String> comments = new ArrayList<>();
        for (int i = 0; commentary != null && commentary.commentary != null && i < commentary.commentary.size(); i++) {
            Commentary entry = commentary.commentary.get(i);
            if ("comment".equals(entry.type)) {
                comments.add(Format.format("%s: %s", entry.authorDisplayName, entry.text));
            }
        }
        new FLAlertDialog.Builder(activity).setTitle(R.string.comments_title)
                .setMessage(comments.isEmpty() ? activity.getString(R.string.comments_none) : android.text.TextUtils.join("\n", comments))
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /** Shares the item's address through another app the user picks. */
    public static void shareItem(FlipboardActivity activity, FeedItem item, Section section, String navFrom) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, item.getPrimaryItem().title)
                .putExtra(Intent.EXTRA_TEXT, item.getPrimaryItem().sourceURL);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }

    /** The item's flip button: the flip-into sheet shows in the screen's bottom sheet. */
    public static void handleSocialClick(final FlipboardActivity activity, View view, Section section, FeedItem item, String navFrom) {
        FlipUIController flipUI = new FlipUIController(activity, section, item, navFrom, new FlipUIController.OnFlipFinishedListener() {
            @Override
            public void onFlipFinished() {
                activity.bottomSheet.dismissSheet(null);
            }
        });
        activity.bottomSheet.showWithSheetView(flipUI.sheetView);
    }

    /** A tap on the item's attribution opens the item. */
    public static void handleItemClick(FeedItem item, Section section, FlipboardActivity activity, String navFrom) {
        ActivityUtil.openItem(activity, item, section, navFrom);
    }

    public static void openItem(FeedItem item, Section section, Activity activity, String navFrom) {
        ActivityUtil.openItem(activity, item, section, navFrom);
    }
}
