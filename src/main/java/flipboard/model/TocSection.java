package flipboard.model;

/**
 * A section as a user's table of contents lists it: the entry that the synced user state keeps for each
 * subscribed section, and the descriptor stored in its database row.
 */
public class TocSection {
    public String remoteid;
    public String unreadRemoteid;
    public String title;
    public String service;
    public String imageURL;
    public String feedType;
    /** For a person's section: that person's user id. */
    public String userid;
    public boolean _private;
    public boolean isLibrarySection;
    public boolean isFollowingAuthor;
    public long lastUpdated;
    /** How prominent the section's items show (Section.PROMINENCE_*), or null for the user's choice for all. */
    public String prominenceOverrideType;
    /** The section's posts are numbered, as on a list of the top stories. */
    public boolean enumerated;
}
