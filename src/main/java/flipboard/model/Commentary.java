package flipboard.model;

/**
 * One piece of social activity on an item: a comment, a like or a share, and who made it.
 */
public class Commentary extends Author {
    public String id;
    /** "comment", "like" or "share". */
    public String type;
    public String text;
    /** The comment's votes: up less down. */
    public int votes;

    /** Likes and shares show their people's faces in the item's face pile. */
    public boolean isFacepile() {
        return "like".equals(type) || "share".equals(type);
    }
}
