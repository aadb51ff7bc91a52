package flipboard.model;

import java.util.List;
import java.util.Objects;

/**
 * A box of suggestions that a section shows on a page of its own ("pagebox"), such as people to follow.
 */
public class SidebarGroup {
    public String title;
    public List<FeedItem> items;
    public PageboxHints pageboxHints;

    /** The two boxes show the same page: the same title, shown the same way. */
    public boolean samePage(SidebarGroup other) {
        return other != null && Objects.equals(title, other.title)
                && Objects.equals(pageboxHints != null ? pageboxHints.type : null, other.pageboxHints != null ? other.pageboxHints.type : null);
    }

    /** How the box shows: its type, such as "pageboxGrid" or "pageboxSuggestedFollows". */
    public static class PageboxHints {
        public String type;
    }
}
