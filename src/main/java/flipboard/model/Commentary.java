package flipboard.model;

/**
 * One piece of social activity on an item: a comment, a like or a share, and who made it.
 */
public class Commentary {
    public String id;
    /** "comment", "like" or "share". */
    public String type;
    public String text;
    public String userid;
    /** The comment's votes: up less down. */
    public int votes;
}
