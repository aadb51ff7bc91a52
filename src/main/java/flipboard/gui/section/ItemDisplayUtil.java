package flipboard.gui.section;

import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import flipboard.toolbox.Format;

/**
 * Helpers for the texts that items and their screens show.
 */
public class ItemDisplayUtil {

    /** Makes the links in the view's text open when tapped. */
    public static void setupLinks(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The count as text: the single form for 1, the variable form (a format with one number) for more, null for
     * none.
     */
    public static String formatCount(Resources resources, int count, int varStringRes, int singleStringRes) {
        if (count <= 0) {
            return null;
        }
        return count == 1 ? resources.getString(singleStringRes) : Format.format(resources.getString(varStringRes), count);
    }
}
