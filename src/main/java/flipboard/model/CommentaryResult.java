package flipboard.model;

import java.util.List;

/**
 * The server's comments and other social activity (likes, shares) on items, one entry an item.
 */
public class CommentaryResult {
    public boolean success;
    public List<Item> items;

    /** The activity on one item (its id, the oid asked for). */
    public static class Item {
        public String id;
        public List<Commentary> commentary;
        /** Where the next page of likes (of shares) starts; null when there is none. */
        public String likesPageKey;
        public String sharesPageKey;

        public String getPageKeyForType(String type) {
            return "likes".equals(type) ? likesPageKey : "shares".equals(type) ? sharesPageKey : null;
        }

        public void setPageKeyForType(String type, String pageKey) {
            if ("likes".equals(type)) {
                likesPageKey = pageKey;
            } else if ("shares".equals(type)) {
                sharesPageKey = pageKey;
            }
        }
    }
}
