package flipboard.model;

import java.util.List;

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
    /** The sections the entry links to: the author's own ("profile") and, for a share, the magazine it went into. */
    public List<FeedSectionLink> sectionLinks;

    /** Likes and shares show their people's faces in the item's face pile. */
    public boolean isFacepile() {
        return "like".equals(type) || "share".equals(type);
    }

    /** The address of the author's picture, or else of the picture of the author's section. */
    public String resolveAuthorImage() {
        FeedSectionLink author = findAuthorSectionLink();
        return authorImage != null ? authorImage.url : author != null ? author.image : null;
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
