package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.AccountSelectionActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;

/**
 * Opens the app's screens: a section, an item, a profile's lists, the licences, the app from its start.
 */
public class ActivityUtil {

    public static void openSection(Context context, String sectionId, String navFrom) {
        openSection(context, sectionId, null, null, null, navFrom);
    }

    public static void openSection(Context context, FeedSectionLink link, String navFrom) {
        openSection(context, link.remoteid, link.title, null, null, navFrom);
    }

    /** The title, service and image describe a section the user has not got. */
    public static void openSection(Context context, String sectionId, String title, String service, String image, String navFrom) {
        Intent intent = new Intent(context, SectionActivity.class);
        intent.putExtra("sid", sectionId);
        intent.putExtra("title", title);
        intent.putExtra("service", service);
        intent.putExtra("image", image);
        start(context, intent, navFrom);
    }

    /** Shows the item's page (of a group, its first item's) in the browser. */
    public static void openItem(Context context, FeedItem item, Section section, String navFrom) {
        String url = item.getPrimaryItem().sourceURL;
        if (url != null) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), navFrom);
        }
    }

    /** Opens the item, then plays its video in the device's player. */
    public static void openItemWithVideo(Context context, FeedItem item, Section section, String navFrom, FeedItem videoItem) {
        start(context, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(videoItem.videoURL), "video/*"), navFrom);
    }

    /** The magazines a profile's person made: a section of its own. */
    public static void showMagazines(Context context, Section section, String navFrom) {
        openSection(context, "magazines/" + section.tocSection.userid, context.getString(R.string.profile_magazines_title), null, null, navFrom);
    }

    /** The people who follow the user; title is the user's name, count how many there are. */
    public static void showFollowers(Context context, String userid, String title, String count, String navFrom) {
        openSection(context, "followers/" + userid, Format.format(context.getString(R.string.profile_followers_format), count, title), null, null, navFrom);
    }

    public static void showFavorites(Context context, String userid, String navFrom) {
        openSection(context, "favorites/" + userid, context.getString(R.string.profile_favorites_title), null, null, navFrom);
    }

    /**
     * Opens an item of a section the user has (or has as a temporary section): its page in the browser, or the
     * section's screen when the item has no page. The two flags ask for things the app's item screens do not
     * have; they change nothing.
     */
    public static Intent getItemIntent(Context context, String itemId, String sectionId, boolean flag1, boolean flag2, String navFrom) {
        Section section = FlipboardManager.instance.user.findSection(sectionId);
        FeedItem item = section != null ? section.findItemById(itemId) : null;
        Intent intent;
        if (item != null && item.getPrimaryItem().sourceURL != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPrimaryItem().sourceURL));
        } else {
            intent = new Intent(context, SectionActivity.class).putExtra("sid", sectionId);
        }
        return intent.putExtra(FlipboardActivity.EXTRA_NAV_FROM, navFrom);
    }

    public static void openLicenses(Activity activity, String navFrom) {
        new FLAlertDialog.Builder(activity).setTitle(R.string.licenses_title).setMessage(R.string.licenses_text)
                .setPositiveButton(R.string.ok_button, null).show();
    }

    /** Starts the app as its launcher icon does. */
    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, LaunchActivity.class);
    }

    /** The sign-in screen; loginOnly: to an account the person has, rather than a new one. */
    public static Intent createLoginIntent(Context context, boolean loginOnly, boolean inFirstLaunch, String navFrom) {
        return new Intent(context, AccountSelectionActivity.class).putExtra("extra_login_only", loginOnly)
                .putExtra("in_first_launch", inFirstLaunch).putExtra("extra_nav_from", navFrom);
    }

    private static void start(Context context, Intent intent, String navFrom) {
        intent.putExtra(FlipboardActivity.EXTRA_NAV_FROM, navFrom);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
