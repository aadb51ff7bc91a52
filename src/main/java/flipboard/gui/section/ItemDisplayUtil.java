package flipboard.gui.section;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.model.FeedItem;
import flipboard.toolbox.Format;
import flipboard.util.Load;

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

    /** The name of the item's source: its site, else its author. */
    public static String sourceName(FeedItem item) {
        return item.sourceDomain != null ? item.sourceDomain : item.authorDisplayName;
    }

    /** What an item's text starts with to say where it comes from: its site. */
    public static String getAttributionText(FeedItem item) {
        return item.sourceDomain;
    }

    /** Items name their author beside their source. */
    public static boolean shouldShowAuthor() {
        return true;
    }

    /** The author's face, cut to a circle, on a placeholder until it loads (or for good, without an address). */
    public static void loadAuthorAvatar(Context context, String authorName, String imageUrl, FLMediaView view, int size) {
        view.setContentDescription(authorName);
        Load.with(context).circleCrop().placeholderColor(R.color.black_opaque_50).load(imageUrl).into(view);
    }
}
