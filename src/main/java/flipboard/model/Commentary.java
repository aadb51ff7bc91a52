package flipboard.model;

import java.util.List;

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
    public String authorDisplayName;
    /** The address of the author's picture. */
    public String authorImage;
    /** The sections the entry links to: the author's own ("profile") and, for a share, the magazine it went into. */
    public List<FeedSectionLink> sectionLinks;

    /** The author's picture, or else the picture of the author's section. */
    public String resolveAuthorImage() {
        FeedSectionLink author = findAuthorSectionLink();
        return authorImage != null || author == null ? authorImage : author.image;
    }

    /** The link to the author's own section, or null. */
    public FeedSectionLink findAuthorSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if (link.isType("profile")) {
                    return link;
                }
            }
        }
        return null;
    }
}
