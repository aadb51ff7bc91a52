package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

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
