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
    }
}
