package flipboard.model;

/**
 * One figure of a profile, such as its follower count: its type, the text it shows and its raw value.
 */
public class Metric {
    /** "magazineCount", "follower" or "favorite". */
    public String type;
    public String displayName;
    public String raw;
}
