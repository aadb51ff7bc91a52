package flipboard.model;

/**
 * A link from an item to a section.
 */
public class FeedSectionLink {
    public String remoteid;
    public String title;
    /** What the link leads to: "topic", "section", "profile"... */
    public String type;
    /** The address of the section's picture. */
    public String image;
    /** Who linked the section (the sharer of a magazine link). */
    public String username;

    public boolean isType(String type) {
        return type.equals(this.type);
    }

    public boolean isMagazine() {
        return isType("magazine");
    }

    public FeedSectionLink copy() {
        FeedSectionLink copy = new FeedSectionLink();
        copy.remoteid = remoteid;
        copy.title = title;
        copy.type = type;
        copy.image = image;
        copy.username = username;
        return copy;
    }
}
