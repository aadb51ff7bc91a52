package flipboard.model;

import java.util.List;

/**
 * A box of suggestions that a section shows on a page of its own ("pagebox"), such as people to follow.
 */
public class SidebarGroup {
    public String title;
    public List<FeedItem> items;
    public PageboxHints pageboxHints;

    /** How the box shows: its type, such as "pageboxGrid" or "pageboxSuggestedFollows". */
    public static class PageboxHints {
        public String type;
    }
}
