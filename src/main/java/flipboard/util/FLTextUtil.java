package flipboard.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * Helpers for texts: whether a text fits a box, and texts whose section names open those sections.
 */
public class FLTextUtil {

    /**
     * Whether textLength characters of textSize pixels fit width by height pixels in at most maxLines lines; a
     * character is textSize / charWidthFactor wide and a line textSize high.
     */
    public static boolean textFits(double charWidthFactor, int width, int textLength, int maxLines, int textSize, int height) {
        if (width <= 0 || textSize <= 0) {
            return false;
        }
        int lines = (int) Math.ceil(textLength * textSize / charWidthFactor / width);
        return lines <= maxLines && lines * textSize <= height;
    }

    /** The text with each link's title in it made a link to its section (in linkColor when one is given). */
    public static CharSequence createLinkedText(String text, List<FeedSectionLink> links, Section section, Integer linkColor, final String navFrom) {
        if (text == null) {
            return null;
        }
        SpannableString linked = new SpannableString(text);
        for (int i = 0; links != null && i < links.size(); i++) {
            final FeedSectionLink link = links.get(i);
            int start = link.title == null ? -1 : text.indexOf(link.title);
            if (start >= 0) {
                int end = start + link.title.length();
                linked.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtil.openSection(view.getContext(), link, navFrom);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (linkColor != null) {
                    linked.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return linked;
    }
}
