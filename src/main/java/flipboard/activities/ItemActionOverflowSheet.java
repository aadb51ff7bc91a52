package flipboard.activities;

import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

/**
 * The sheet of an item's actions that its action bar's "more" button opens: flip, share, comments.
 */
public class ItemActionOverflowSheet {

    /** Shows the sheet in the screen's bottom sheet; onDismissed, if given, runs once an action took it away. */
    public static void show(final FlipboardActivity activity, final Section section, final FeedItem item, final String navFrom,
                            final Runnable onDismissed) {
        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                activity.bottomSheet.dismissSheet(onDismissed);
                if (menuItem.getItemId() == 0) {
                    SocialHelper.handleSocialClick(activity, null, section, item, navFrom);
                } else if (menuItem.getItemId() == 1) {
                    SocialHelper.shareItem(activity, item, section, navFrom);
                } else {
                    SocialHelper.showCommentary(item, section, activity, navFrom);
                }
                return false;
            }
        });
        if (item.canShareLink) {
            sheet.getMenu().add(0, 0, 0, R.string.action_flip);
        }
        if (item.canShareUrl()) {
            sheet.getMenu().add(0, 1, 1, R.string.share_title);
        }
        sheet.getMenu().add(0, 2, 2, R.string.comments_title);
        sheet.updateMenu();
        activity.bottomSheet.showWithSheetView(sheet);
    }
}
