package flipboard.model;

import java.util.List;

/**
 * An item of a section's feed: a post, a status update, an image and so on, as the server sends it.
 */
public class FeedItem {
    public String id;
    public String type;
    public String title;
    public String partnerID;
    /** The address of the feed the item came from. */
    public String feedUrl;
    public Image image;
    public String service;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public String sourceURL;
    public String sourceDomain;
    /** The item this one refers to, such as the post a status update shares. */
    public FeedItem refersTo;
    /** The item this one was made from, such as the original of a reflip. */
    public FeedItem original;
    /** The items a group holds. */
    public List<FeedItem> items;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    public boolean isStatus() {
        return "status".equals(type);
    }

    /** The first item of a group; any other item is its own primary item. */
    public FeedItem getPrimaryItem() {
        return items != null && !items.isEmpty() ? items.get(0) : this;
    }

    public FeedItem getOriginal() {
        return original != null ? original : this;
    }
}
