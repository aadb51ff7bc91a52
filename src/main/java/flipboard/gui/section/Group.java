package flipboard.gui.section;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

/**
 * One page of a section: its items, laid out by a template (one area an item).
 */
public class Group {

    public enum Type {
        /** A page of items. */
        ITEMS,
        /** A page that waits for the section's items. */
        LOADING,
        /** A picture of a board, shown as the page. */
        BOARD_SCREENSHOT
    }

    public Type type = Type.ITEMS;
    public final List<FeedItem> items;
    public final SectionPageTemplate template;
    /** Where the page's first item stands among the section's items. */
    public final int startPosition;
    /** The item shown above the page's others, in a header of its own; none on these pages. */
    public FeedItem topItem;
    /** The box of suggestions this page shows, if it is such a page. */
    public SidebarGroup sidebarGroup;
    /** The page is the section's cover: its first item shows as the cover. */
    public boolean hasCover;
    /** The page's header hides what is under it, so no image runs under it (full bleed). */
    public boolean hasOpaqueHeader;
    public Bitmap screenshot;

    public Group(SectionPageTemplate template, List<FeedItem> items, int startPosition) {
        this.template = template;
        this.items = items;
        this.startPosition = startPosition;
    }

    /** The page shown while the section loads. */
    static Group loading() {
        Group group = new Group(Grouper.defaultTemplate(), Collections.<FeedItem>emptyList(), 0);
        group.type = Type.LOADING;
        return group;
    }

    public boolean hasItemOfType(String type) {
        for (FeedItem item : items) {
            if (item.isType(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How well the item suits the area on a page of width by height pixels: 1 when the area's size is the one the
     * item asks for, less the further it is from it. Items with a picture or a player ask for a whole page, posts
     * with an image half of one, others a quarter. With print, the score goes to the log.
     */
    public static float score(int width, int height, SectionPageTemplate.Area area, Section section, FeedItem item, boolean portrait, String print) {
        float wanted = item.hasImage() ? (item.isPost() ? 0.5f : 1f) : (item.isAudio() || item.isVideo() || item.isAlbum() ? 1f : 0.25f);
        float size = area.getWidth(portrait) * area.getHeight(portrait);
        float score = 1 - Math.abs(wanted - size);
        if (print != null) {
            SectionFragment.log.debug("%s: %s in %sx%s of %dx%d scores %s", print, item, area.getWidth(portrait), area.getHeight(portrait), width, height, score);
        }
        return score;
    }
}
