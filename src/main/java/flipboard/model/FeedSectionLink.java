package flipboard.model;

/**
 * A link from an item to a section.
 */
public class FeedSectionLink {
    public String remoteid;
    public String title;
}
