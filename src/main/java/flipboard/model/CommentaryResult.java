package flipboard.model;

import java.util.List;
import java.util.Map;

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
        /** All activity of each type ("likes", "comments", "shares") the server counts, listed here or not. */
        public Map<String, Integer> counts;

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

        /** With all, every one the server counts; otherwise the entries listed here. */
        public int getCountForType(String type, boolean all) {
            if (all && counts != null && counts.containsKey(type)) {
                return counts.get(type);
            }
            int count = 0;
            for (int i = 0; commentary != null && i < commentary.size(); i++) {
                if (type.equals(commentary.get(i).type + "s")) {
                    count++;
                }
            }
            return count;
        }
    }
}
