package flipboard.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.SidebarGroup;
import flipboard.model.TocSection;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observable;
import rx.functions.Action1;

/**
 * A section (a feed): its table-of-contents entry, the app's notes on it, its place among the user's sections
 * and its items. Observers hear when its items or its meta data change.
 */
public class Section extends Observable<Section, Section.Message, Object> {

    public enum Message {
        ITEMS_CHANGED,
        META_MODIFIED,
        /** The user must sign in to the section's service again (the argument is the service). */
        RELOGIN_NEEDED,
        /** A fetch of the items ended (fetchNew or fetchMore), well or not. */
        END_UPDATE
    }

    /** The app's own notes on a section, kept in the metaData column. */
    public static class Meta {
        /** Stands for a section of a service the user has not signed in to yet. */
        public boolean isPlaceHolder;
        public String partnerId;
        public boolean modified;
    }

    /** How prominent a section's items show (TocSection.prominenceOverrideType): taller, as usual, shorter. */
    public static final String PROMINENCE_HIGH = "high";
    public static final String PROMINENCE_NORMAL = "normal";
    public static final String PROMINENCE_LOW = "low";

    /** The row id in the sections table, or 0 when the section has no row. */
    public long id;
    public TocSection tocSection;
    public Meta metaData = new Meta();
    public int pos;
    public boolean needsUpdate;
    public List<FeedItem> items;
    /** The items read from the cache, or null until loadItems has run. */
    public List<FeedItem> loadedItems;
    public FeedItem currentItem;
    boolean itemsModified;
    public boolean isNotificationSection;
    /** Set while the section's items are being fetched. */
    public final AtomicBoolean inProgress = new AtomicBoolean();
    public long adId;
    public String adType;
    public String referringSectionId;
    /** The boxes of suggestions the section shows on pages of their own. */
    public final List<SidebarGroup> sidebarGroups = new ArrayList<>();
    /** Post items of this section leave out the name of their source. */
    public boolean hideItemAttribution;
    /** The key of the next page of items, or null when the last fetch reached the end of the feed. */
    String pageKey;
    boolean eof;

    public Section(String remoteid, String title, String service, String imageURL, boolean isPrivate) {
        tocSection = new TocSection();
        tocSection.remoteid = remoteid;
        tocSection.title = title;
        tocSection.service = service;
        tocSection.imageURL = imageURL;
        tocSection._private = isPrivate;
    }

    public Section(FeedSectionLink link) {
        this(link.remoteid, link.title, null, null, false);
    }

    public Section(FirstRunSection section, String title) {
        this(section.remoteid, title, null, null, false);
    }

    /** A section that holds the one item, under the item's id. */
    public Section(FeedItem item) {
        this(item.id, item.title, item.service, null, false);
        items = new ArrayList<>();
        items.add(item);
    }

    public Section(TocSection tocSection) {
        this.tocSection = tocSection;
    }

    /** The section of the sections row the handler's cursor stands on. */
    Section(DatabaseHandler handler) {
        id = handler.getLong("id");
        pos = handler.getInt("pos");
        tocSection = JsonSerializationWrapper.fromJson(handler.getBlob("descriptor"), TocSection.class);
        byte[] meta = handler.getBlob("metaData");
        if (meta != null) {
            metaData = JsonSerializationWrapper.fromJson(meta, Meta.class);
        }
    }

    public String getTitle() {
        return tocSection.title;
    }

    /** The partner that provides the section, or null. */
    public String getPartnerId() {
        return metaData.partnerId;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /** The boxes of suggestions the section shows on pages of their own. */
    public rx.Observable<List<SidebarGroup>> getSidebarGroups() {
        return rx.Observable.<List<SidebarGroup>>just(new ArrayList<>(sidebarGroups));
    }

    /** Subscribed to once the section's pages are laid out; the section notes it in the log. */
    public rx.Observable<Section> pagesLaidOut() {
        return rx.Observable.just(this).doOnNext(new Action1<Section>() {
            @Override
            public void call(Section section) {
                FlipboardManager.log.debug("pages laid out: %s", section);
            }
        });
    }

    /** The user has the section among its own (a temporary section is not followed). */
    public boolean isFollowed() {
        return FlipboardManager.instance.user.sections.contains(this);
    }

    /** The section has items to show. */
    public boolean isLoaded() {
        return items != null && !items.isEmpty();
    }

    /** A section's first page shows its title large (the primary header); the cover stories' a plain one. */
    public boolean showsPrimaryHeader() {
        return !isCoverStories();
    }

    public boolean showsSecondaryHeader() {
        return isCoverStories();
    }

    /** Removes the contributor from this magazine (key: the magazine's target); the observer hears the reply. */
    public void removeContributor(String key, Commentary contributor, Flap.TypedResultObserver<Map<String, Object>> observer) {
        FlipboardManager fm = FlipboardManager.instance;
        fm.getFlap().curatorRequest(fm.user, "removeContributor", observer, "target", key, "contributorid", contributor.userid);
    }

    public String getService() {
        return tocSection.service;
    }

    public Meta getMetaData() {
        return metaData;
    }

    public void setPlaceHolder(boolean placeHolder) {
        metaData.isPlaceHolder = placeHolder;
        metaData.modified = true;
        notifyObservers(Message.META_MODIFIED, null);
    }

    /** Marks the section's entry as changed, for save to sync. */
    public void setChanged(boolean changed) {
        metaData.modified = changed;
    }

    /** Writes the section's row; a changed entry goes to the server with the user's synced state. */
    public void save() {
        boolean changed = metaData.modified;
        User user = FlipboardManager.instance.user;
        user.saveSection(this);
        if (changed) {
            user.requestStateSync(null);
        }
    }

    /** The same feed: the same remote id. */
    public boolean matches(Section section) {
        return tocSection.remoteid.equals(section.tocSection.remoteid);
    }

    public boolean isCoverStories() {
        return "auth/flipboard/coverstories".equals(tocSection.remoteid);
    }

    /** A person's section (a profile feed), which the user follows rather than subscribes to. */
    public boolean isAuthorSection() {
        return "profile".equals(tocSection.feedType);
    }

    public boolean isFollowingAuthor() {
        return tocSection.isFollowingAuthor;
    }

    public void setItems(List<FeedItem> items) {
        this.items = items;
        itemsModified = true;
        notifyObservers(Message.ITEMS_CHANGED, items);
    }

    public void setItemsModified(boolean modified) {
        itemsModified = modified;
    }

    public void setCurrentItem(FeedItem item) {
        currentItem = item;
    }

    /** The section is this one, or one of its items links to it. */
    public boolean hasSection(String remoteId) {
        if (tocSection.remoteid.equals(remoteId)) {
            return true;
        }
        for (int i = 0; items != null && i < items.size(); i++) {
            FeedSectionLink link = items.get(i).section;
            if (items.get(i).isSection() && link != null && remoteId.equals(link.remoteid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSidebarGroupItem(FeedItem item) {
        for (SidebarGroup group : sidebarGroups) {
            if (group.items != null && group.items.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /** Everyone's likes and comments count on a public section; a private one counts those it lists. */
    public boolean allowsAllCommentary() {
        return !tocSection._private;
    }

    /** No section of this app turns full-bleed images off. */
    public boolean isFullBleedDisabled() {
        return false;
    }

    public boolean isFullBleedDisabledOnTablet() {
        return false;
    }

    /** Reads the cached items; a section that has no items yet shows them. */
    public void loadItems(boolean notify) {
        List<FeedItem> cached = SectionDataCache.load(this);
        loadedItems = cached != null ? cached : new ArrayList<FeedItem>();
        if (items == null) {
            items = loadedItems;
            if (notify) {
                notifyObservers(Message.ITEMS_CHANGED, items);
            }
        }
    }

    /** Has the items shown again (for instance after authors were muted), then runs done. */
    public void refreshItems(Runnable done) {
        notifyObservers(Message.ITEMS_CHANGED, items);
        if (done != null) {
            done.run();
        }
    }

    /** Reads the cached items ahead of showing the section, so that it opens at once. */
    public void warmUp() {
        if (loadedItems == null) {
            loadItems(false);
        }
    }

    /** Drops the items, shown and cached: they are fetched again at the next update. */
    public void resetItems() {
        items = null;
        loadedItems = null;
        SectionDataCache.delete(this);
        needsUpdate = true;
    }

    public FeedItem findItemById(String id) {
        if (items != null) {
            for (FeedItem item : items) {
                if (item.id != null && item.id.equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** True once a fetch has reached the end of the feed. */
    public boolean isEOF() {
        return eof;
    }

    /** Fetches the first page of the items anew, in place of those there are. */
    public void fetchNew(boolean userInitiated) {
        fetchPage(null, null);
    }

    /** Fetches the next page of the items (from the page key, when one is given) and adds it; done runs after. */
    public void fetchMore(boolean userInitiated, String fromPageKey, Runnable done) {
        fetchPage(fromPageKey != null ? fromPageKey : pageKey, done);
    }

    /**
     * Each fetch gives the section a new list of items, so a list shown before is not changed under its view;
     * the observers hear END_UPDATE at its end, on the HTTP client's thread.
     */
    private void fetchPage(final String key, final Runnable done) {
        final FlipboardManager fm = FlipboardManager.instance;
        fm.getFlap().new UpdateRequest(fm.user).fetchPage(this, key, new Flap.TypedResultObserver<Flap.ItemsReply>() {
            @Override
            public void onSuccess(Flap.ItemsReply reply) {
                List<FeedItem> all = new ArrayList<>();
                if (key != null && items != null) {
                    all.addAll(items);
                }
                if (reply.success && reply.items != null) {
                    all.addAll(reply.items);
                }
                items = all;
                pageKey = reply.pageKey;
                eof = reply.success && reply.pageKey == null;
                end();
            }

            @Override
            public void onFailure(String message) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                end();
            }

            private void end() {
                notifyObservers(Message.END_UPDATE, items);
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    @Override
    public String toString() {
        return Format.format("Section[%s: %s, pos=%d]", tocSection.remoteid, tocSection.title, pos);
    }
}
