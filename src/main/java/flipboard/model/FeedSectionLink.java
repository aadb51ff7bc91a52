package flipboard.model;

/**
 * A link from an item to a section.
 */
public class FeedSectionLink {
    public String remoteid;
    public String title;
    /** What the link leads to: "topic", "section", "profile"... */
    public String type;

    public boolean isType(String type) {
        return type.equals(this.type);
    }
}
