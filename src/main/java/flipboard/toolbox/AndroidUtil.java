package flipboard.toolbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Small helpers over Android: the device, the clipboard, the soft keyboard, views and the screen.
 */
public class AndroidUtil {

    /** The device's maker and model, such as "Google Pixel 7"; the maker is left out when the model names it. */
    public static String getDeviceName(Context context) {
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(Build.MANUFACTURER.toLowerCase(Locale.US))) {
            return model;
        }
        return Build.MANUFACTURER + " " + model;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Focuses the view and opens the keyboard for it; flags as InputMethodManager.showSoftInput takes them. */
    public static void showSoftKeyboard(Activity activity, View view, int flags) {
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, flags);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A null view (one a layout does not hold) is left alone. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The web addresses in the text from index start on, in the order they stand. */
    public static Set<String> findUrls(String text, int start) {
        Set<String> urls = new LinkedHashSet<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        matcher.region(start, text.length());
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
