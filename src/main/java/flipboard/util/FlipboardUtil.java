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
import android.view.View;
import android.view.ViewGroup;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The app's helpers for opening web addresses, reporting errors, walking views and reading shared files.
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
}
