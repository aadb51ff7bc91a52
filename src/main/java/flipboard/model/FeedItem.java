package flipboard.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.service.FlipboardManager;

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
    public String excerptText;
    /** The photographer or the agency of the item's image. */
    public String imageAttribution;
    public Image authorImage;
    /** The author's own section (profile). */
    public FeedSectionLink authorSectionLink;
    /** A comment set above the item, such as an editor's note on a targeted item. */
    public FeedItem captionItem;
    /** The items that refer to this one (such as the status updates that share it). */
    public List<FeedItem> referredByItems;
    /** For a round-up page: the stories like this one, shown in a strip below it. */
    private List<FeedItem> similarItems;
    /** For a video: the playable address; for a promoted video its poster image is the item's image. */
    public String videoURL;
    /** For an audio item: the address of its audio. */
    public String audioURL;
    /** The colour behind a promoted item, as "#rrggbb". */
    public String backgroundColor;
    /** The native ad of an ad network that this ad item shows; the app's ad stand-in delivers none. */
    public Object facebookNativeAd;
    public boolean canLike;
    public boolean canReply;
    public boolean canShare;
    /** The item can be flipped (shared as a link into a magazine). */
    public boolean canShareLink;
    public boolean hideCaretIcon;
    public boolean isRoundUpPage;
    public boolean isProfileMagazineCarousel;
    /** The id the server keeps the item's social activity under, when the item has one. */
    public String socialId;
    /** The likes, comments and shares on the item; the server sends them with the item. */
    public CommentaryResult.Item commentary;
    private transient List<CommentaryChangedObserver> observers;

    /** The article page of an item and the template it is laid out with. */
    public static class Article {
        public String url;
        public String templatePath;
    }

    /** Hears that an item's commentary changed or more of it came. */
    public interface CommentaryChangedObserver {
        /** The item had previousCommentaryCount entries before; more that came follow them. */
        void onCommentaryChanged(FeedItem item, int previousCommentaryCount);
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

    public boolean isAudio() {
        return isType("audio");
    }

    public boolean isAlbum() {
        return isType("album");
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

    public boolean isRateMe() {
        return isType("rateMe");
    }

    public boolean isPromotedVideo() {
        return isType("promotedVideo");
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

    public boolean hasImage() {
        return image != null;
    }

    /** The title without surrounding white space, or null when there is none. */
    public String getStrippedTitle() {
        return strip(title);
    }

    public String getStrippedExcerptText() {
        return strip(excerptText);
    }

    private static String strip(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    /** The images of the item and of the items it holds. */
    public int getImageCount() {
        return getCroppableImages(Integer.MAX_VALUE).size();
    }

    /** Up to max images: the item's own, then those of the items it holds. */
    public List<Image> getCroppableImages(int max) {
        List<Image> images = new ArrayList<>();
        if (image != null) {
            images.add(image);
        }
        for (int i = 0; items != null && i < items.size() && images.size() < max; i++) {
            if (items.get(i).image != null) {
                images.add(items.get(i).image);
            }
        }
        return images;
    }

    /** The image is big enough to fill an area of the page (its share of the page's width and height) without blurring. */
    public boolean canShowFullBleedImage(float areaWidth, float areaHeight) {
        return image != null && image.original_width >= areaWidth * FlipboardManager.instance.appContext.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /** The first of the item's section links that leads to a topic. */
    public FeedSectionLink getTopicSectionLink() {
        for (int i = 0; sectionLinks != null && i < sectionLinks.size(); i++) {
            if ("topic".equals(sectionLinks.get(i).type)) {
                return sectionLinks.get(i);
            }
        }
        return null;
    }

    /** The video item the post holds, which can play in the app. */
    public FeedItem getInlineH264OrYoutubeVideoItem() {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).isVideo() && items.get(i).videoURL != null) {
                return items.get(i);
            }
        }
        return null;
    }

    public List<FeedItem> getSimilarItems() {
        return similarItems != null ? similarItems : Collections.<FeedItem>emptyList();
    }

    /** The service whose people like and comment on the item; null for the app's own. */
    public String socialServiceName() {
        return service;
    }

    /** Items that have a web page can be shared by address. */
    public boolean canShareUrl() {
        return canShare && getPrimaryItem().sourceURL != null;
    }

    public String getSocialId() {
        return socialId;
    }

    /** The current user likes the item: its commentary holds the user's like. */
    public boolean isLiked() {
        if (commentary != null && commentary.commentary != null) {
            for (Commentary entry : commentary.commentary) {
                if ("like".equals(entry.type) && FlipboardManager.instance.user.uid.equals(entry.userid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the server's new commentary for the item and tells its observers. */
    public void setCommentary(CommentaryResult.Item newCommentary) {
        int previous = commentary != null && commentary.commentary != null ? commentary.commentary.size() : 0;
        commentary = newCommentary;
        notifyCommentaryChanged(previous);
    }

    public void notifyCommentaryChanged(int previousCommentaryCount) {
        for (CommentaryChangedObserver observer : observers()) {
            observer.onCommentaryChanged(this, previousCommentaryCount);
        }
    }

    public void addObserver(CommentaryChangedObserver observer) {
        observers().add(observer);
    }

    public void removeObserver(CommentaryChangedObserver observer) {
        observers().remove(observer);
    }

    private synchronized List<CommentaryChangedObserver> observers() {
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
        }
        return observers;
    }

    /** The first item of a group; any other item is its own primary item. */
    public FeedItem getPrimaryItem() {
        return items != null && !items.isEmpty() ? items.get(0) : this;
    }

    public FeedItem getOriginal() {
        return original != null ? original : this;
    }

    public String getIdString() {
        return id;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    @Override
    public String toString() {
        return "FeedItem[" + type + ": " + id + "]";
    }
}
