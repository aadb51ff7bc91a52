package flipboard.model;

/**
 * A section new users of a language get, as the server's firstLaunchFeedDirect.json lists it.
 */
public class DefaultSectionInfo {
    public String remoteid;
    public String title;
    public String imageURL;
}
