package flipboard.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
    public String plainText;
    public List<String> urls;
    /** For a section or section cover item: the section it stands for. */
    public FeedSectionLink section;
    public List<FeedSectionLink> sectionLinks;
    public String language;
    /** The magazine page the item shows in, when it has one. */
    public String sourceMagazineURL;
    public Article article;
    /** The URLs to fetch so that the item opens offline, when the server lists them. */
    public List<String> urlsToPrepareForMinimalOffline;

    /** The article page of an item and the template it is laid out with. */
    public static class Article {
        public String url;
        public String templatePath;
    }

    public boolean isType(String type) {
        return type.equals(this.type);
    }

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isPost() {
        return isType("post");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isSection() {
        return isType("section");
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isNativeAd() {
        return isType("nativeAd");
    }

    public boolean isGroup() {
        return isType("group");
    }

    /** An item shown on a magazine page. */
    public boolean isFlipmagItem() {
        return sourceMagazineURL != null;
    }

    /** An item of a web feed. */
    public boolean isRssItem() {
        return "rss".equals(service);
    }

    public String getPlainText() {
        return plainText;
    }

    public Image getImage() {
        return image;
    }

    /** The section a section item opens. */
    public FeedSectionLink getDetailSectionLink() {
        return section;
    }

    /** The first item of a group; any other item is its own primary item. */
    public FeedItem getPrimaryItem() {
        return items != null && !items.isEmpty() ? items.get(0) : this;
    }

    public FeedItem getOriginal() {
        return original != null ? original : this;
    }

    /** The likes, shares and comments on the item, as far as they were fetched. */
    public CommentaryResult.Item commentary;
    private final transient List<CommentaryChangedObserver> commentaryObservers = new CopyOnWriteArrayList<>();

    /** Hears when more of an item's commentary has come. */
    public interface CommentaryChangedObserver {
        /** The item had previousCommentaryCount entries before; the new ones follow them. */
        void onCommentaryChanged(FeedItem item, int previousCommentaryCount);
    }

    public String getIdString() {
        return id;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void addObserver(CommentaryChangedObserver observer) {
        commentaryObservers.add(observer);
    }

    public void removeObserver(CommentaryChangedObserver observer) {
        commentaryObservers.remove(observer);
    }

    public void notifyCommentaryChanged(int previousCommentaryCount) {
        for (CommentaryChangedObserver observer : commentaryObservers) {
            observer.onCommentaryChanged(this, previousCommentaryCount);
        }
    }
}
