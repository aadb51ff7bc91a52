package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The app's helpers for opening web addresses, reporting errors, walking views, reading shared files, and the
 * colours and menus of item buttons.
 */
public class FlipboardUtil {

    public enum ErrorSeverity {
        INFO, WARNING
    }

    public static void openUrl(Activity activity, String url) {
        openUrl(activity, url, null);
    }

    public static void openUrl(Activity activity, String url, String navFrom) {
        openWebPage(activity, url, navFrom);
    }

    /** Shows the page in the device's browser. */
    public static void openWebPage(Activity activity, String url, String navFrom) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The e-mail address of the device's Google account, or null. */
    public static String getAccountEmail(Context context) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    /**
     * The user has no account of the service that a screen (or the section) needs: its sign-in screen opens, from
     * the activity, or else over the app. Only the app's own account ("flipboard") has one here.
     */
    public static void handleMissingAccount(Activity activity, Section section, String service, boolean loginOnly) {
        if ("flipboard".equals(service)) {
            Context context = activity != null ? activity : FlipboardManager.instance.appContext;
            Intent intent = ActivityUtil.createLoginIntent(context, loginOnly, false, null);
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** Logs an error that the app went on from, with what it was working on. */
    public static void reportError(Throwable error, ErrorSeverity severity, String details) {
        if (severity == ErrorSeverity.WARNING) {
            Log.main.warning("%s: %s", error, details);
        } else {
            Log.main.info("%s: %s", error, details);
        }
    }

    /** Throws unless called on the main thread; where names the caller. */
    public static void assertMainThread(String where) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(where + " must run on the main thread");
        }
    }

    /** Hands the view and each view under it to the callback. */
    public static void forEachView(View view, Callback<View> callback) {
        callback.onResult(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), callback);
            }
        }
    }

    /**
     * The file path of a shared file's address (a media content address is looked up), or the address itself
     * for any other kind, such as a web address; null for a content address that names no file.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return uri.toString();
    }

    /** Colours an item's action button for a light or a dark (inverted) card; an active one (liked) stands out. */
    public static void updateSocialButton(FLChameleonImageView button, boolean inverted, boolean active) {
        button.setSelected(active);
        button.setDefaultColorResource(active ? R.color.social_active : inverted ? R.color.white_opaque_85 : R.color.black_opaque_70);
    }

    /** Colours an icon to stand on a dark background (light icon) or a light one (dark icon); pressed, a bit paler. */
    public static void setChameleonColors(FLChameleonImageView icon, boolean dark, boolean pressed) {
        icon.setDefaultColorResource(dark ? (pressed ? R.color.white_opaque_66 : R.color.white_opaque_85)
                : (pressed ? R.color.black_opaque_50 : R.color.black_opaque_70));
    }

    /** The item's menu under its caret: share it, or open the page it comes from. */
    public static void showCaretMenu(final Section section, final FeedItem item, final View anchor, final String navFrom) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 0, 0, R.string.share_title);
        menu.getMenu().add(0, 1, 1, R.string.caret_open_item);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                FlipboardActivity activity = (FlipboardActivity) anchor.getContext();
                if (menuItem.getItemId() == 0) {
                    SocialHelper.shareItem(activity, item, section, navFrom);
                } else {
                    ActivityUtil.openItem(activity, item, section, navFrom);
                }
                return true;
            }
        });
        menu.show();
    }
}
