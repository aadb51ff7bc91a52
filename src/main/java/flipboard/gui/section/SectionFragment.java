/*
 * Builds and runs a section's paged screen. onCreate resolves the section and arguments, and
 * onCreateView builds the flip views, the scrubber and a loading page, then subscribes to flips,
 * user bus events, audio, ads and the section. Every change of items goes through the same path:
 * UpdateItemsTask, then updateItems and SetItemsTask, then setItems, which filters muted items,
 * has Grouper lay out the groups and calls reloadPages. reloadPages pairs each group with a lazy
 * page generator and has PlacePages install the pages. The fields items, groups, currentIndex and
 * sidebarGroups are shared by all of these steps. onDestroyView undoes the subscriptions and nulls
 * flipViews, and reloadPages and the size getters check for that.
 */
package flipboard.gui.section;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingContainer;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.rx.RxBus;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.ShareHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The section screen: a section's items laid out in pages (Grouper) that flip, a scrubber under them that tells
 * the page and jumps to the first or last one, and a loading page until the items come. The pages follow the
 * section's items, the user's hidden items and muted sources, the audio that plays and the ads that come. A tap
 * on an item opens it (an audio item plays, or stops); a long press, in debug builds, shows the debug sheet. Opened
 * with an invite to contribute to the magazine it shows, it offers to accept it. Its menu resets the cover of a
 * magazine the user owns and leaves a magazine the user contributes to.
 */
public class SectionFragment extends FlipboardFragment implements View.OnClickListener, View.OnLongClickListener {

    public static final Log log = Log.getLog("section");

    /** The item types the pages show (lower case); others show as status items. */
    public static final Collection<String> supportedItemTypes = new HashSet<>(Arrays.asList("post", "promotedaction",
            "image", "video", "status", "album", "audio", "list", "section", "sectioncover", "pagebox", "activity",
            "nativead", "rateme", "promotedvideo", "synthetic-action-refresh"));

    /**
     * These are the keys that newInstance writes into the arguments and onCreate reads back.
     */
    static final String ARG_SECTION_ID = "sectionId";
    static final String ARG_NAV_FROM = "navFrom";
    static final String ARG_INVITE = "invite";

    /** Hears which page shows, once it is drawn. */
    public interface OnPageChangeListener {
        void onPageChanged(int index);
    }

    final FlipboardManager flipboardManager = FlipboardManager.instance;
    Section section;
    String navFrom;
    /** The screen was started from outside the app (with no screen of the app it came from). */
    boolean isOpenedFromThirdParty;
    Invite invite;
    FlipTransitionViews flipViews;
    LoadingPage loadingView;
    SectionScrubber scrubber;
    /** Items shown before the section's own; none so far. */
    List<FeedItem> extraItems;
    /** The items the pages show, and the pages (groups) they are laid out in. */
    List<FeedItem> items = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    /** The section's boxes of suggestions that no page shows yet. */
    final List<SidebarGroup> sidebarGroups = new ArrayList<>();
    /**
     * Passed to FlipUtil.updatePagePosition for every page built; setCurrentIndex keeps its
     * currentIndex equal to the fragment's.
     */
    final FlipUtil.FlipState flipState = new FlipUtil.FlipState();
    /**
     * Index of the page showing. PlacePages clamps it to the last group after each layout, so it
     * stays within the pages that exist.
     */
    int currentIndex;
    /**
     * The same counter goes to every page that SectionViewAdapter builds, so all pages of this
     * screen share it.
     */
    final AtomicInteger itemDisplayedCounter = new AtomicInteger();
    SharedPreferences pageSettings;
    /**
     * By default a page change only moves the scrubber; JumpToFirstPage and JumpToPage call it
     * after the next render.
     */
    OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int index) {
            updateCurrentPage(index);
        }
    };
    FLAudioManager audioManager;
    /** Places the ads of the section's pages; holds the full-page ad last received. */
    final FLAdManager adManager = new FLAdManager();
    /**
     * PlaceAdTask stores each full-page ad here just before placing it.
     */
    Ad fullPageAdSlot;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private PageAudioObserver audioObserver;
    /**
     * The first onResume follows onCreateView, which has just loaded the items, so only later
     * resumes refresh the pages.
     */
    private boolean resumedBefore;

    /**
     * Both ITEMS_CHANGED and END_UPDATE end the loading text and then show the items again; each
     * step is posted with runOnUiThread in that order, and all other messages are ignored.
     */
    private final Observer<Section, Section.Message, Object> sectionObserver = new Observer<Section, Section.Message, Object>() {
        @Override
        public void update(Section s, Section.Message message, Object arg) {
            if (message == Section.Message.ITEMS_CHANGED || message == Section.Message.END_UPDATE) {
                flipboardManager.runOnUiThread(new EndLoadingTask(SectionFragment.this));
                flipboardManager.runOnUiThread(new UpdateItemsTask(SectionFragment.this));
            }
        }
    };

    /** The screen of the section; invite: an Invite's string form, or null. */
    public static SectionFragment newInstance(String sectionId, String navFrom, String invite) {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, sectionId);
        args.putString(ARG_NAV_FROM, navFrom);
        args.putString(ARG_INVITE, invite);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The section is looked up among the user's sections by id; later code uses it without a
        // null check, so the id must name one of them.
        section = flipboardManager.user.findSection(getArguments().getString(ARG_SECTION_ID));
        navFrom = getArguments().getString(ARG_NAV_FROM);
        // A missing navFrom marks a start from outside the app; it then falls back to "section",
        // which the pages and opened items receive.
        isOpenedFromThirdParty = navFrom == null;
        navFrom = navFrom != null ? navFrom : "section";
        invite = Invite.fromString(getArguments().getString(ARG_INVITE));
        audioManager = flipboardManager.audioManager;
        pageSettings = flipboardManager.sharedPreferences;
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with height 0 gives the flip views all the height left over after the scrubber,
        // which wraps its content.
        flipViews = new FlipTransitionViews(activity, FlipboardApplication.instance.getFlipMode());
        flipViews.setId(R.id.section_pages);
        view.addView(flipViews, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        scrubber = new SectionScrubber(activity);
        scrubber.leftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new JumpToFirstPage(SectionFragment.this, scrubber).run();
            }
        });
        scrubber.rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no groups, groups.size() - 1 is -1; Math.max keeps the jump target at page
                // 0.
                new JumpToPage(SectionFragment.this, scrubber, Math.max(0, groups.size() - 1)).run();
            }
        });
        view.addView(scrubber, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = new LoadingPage(activity, section, navFrom);
        // The loading page stands alone at index 0 with no generator, and the count is 1, until
        // PlacePages replaces the pages.
        flipViews.setPage(0, loadingView, null);
        setPageCount(1);

        // Two subscribers share the flip stream: this one moves the index and the scrubber, and
        // the next one marks pages read.
        subscriptions.add(flipViews.flips().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer index) {
                setCurrentIndex(index);
                updateCurrentPage(index);
            }
        }));
        subscriptions.add(flipViews.flips().subscribe(new MarkAsReadOnFlip(this, flipViews)));
        Action1<SectionFragment.UserBusMessage> userChanged = new Action1<SectionFragment.UserBusMessage>() {
            @Override
            public void call(SectionFragment.UserBusMessage message) {
                flipboardManager.runOnUiThread(new UpdateItemsTask(SectionFragment.this));
            }
        };
        // Muting a source or hiding an item shows the items again, so setItems filters them
        // through isItemMuted.
        subscriptions.add(flipboardManager.user.sectionEventBus.events(UserBusMessage.Type.SOURCE_MUTED).subscribe(userChanged));
        subscriptions.add(flipboardManager.user.sectionEventBus.events(UserBusMessage.Type.ITEM_HIDDEN).subscribe(userChanged));
        audioObserver = new PageAudioObserver(this);
        audioManager.addObserver(audioObserver);
        adManager.addObserver(new AdObserver(this));
        // From here on, section messages drive every later item update through sectionObserver.
        section.addObserver(sectionObserver);

        // loadItems runs only when no items are held; the checks after it call
        // section.items.isEmpty(), so the list must exist by then.
        if (section.items == null) {
            section.loadItems(false);
        }
        // Cached items show at once. A fetch still starts when there were none or the section
        // needs an update, so stale items stay visible while it runs.
        if (!section.items.isEmpty()) {
            updateItems();
        }
        if (section.items.isEmpty() || section.needsUpdate) {
            section.fetchNew(false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() unsubscribes everything but keeps the composite usable, so a later onCreateView
        // can add to it again.
        subscriptions.clear();
        audioManager.removeObserver(audioObserver);
        section.removeObserver(sectionObserver);
        // A null flipViews makes reloadPages return early and the size getters give 0 once the
        // view is gone.
        flipViews = null;
    }

    /** Back on the screen, the pages show their items as they are now; an invite is offered once. */
    @Override
    public void onResume() {
        super.onResume();
        if (resumedBefore) {
            new RefreshPagesTask(this).run();
        }
        resumedBefore = true;
        if (invite != null) {
            // The invite prompt is posted once; clearing the field stops later resumes from
            // offering it again.
            flipboardManager.runOnUiThread(new InvitePrompt(this, invite));
            invite = null;
        }
    }

    /** The pages are built again for the new screen. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The groups keep their layout; only the pages are rebuilt from them.
        flipboardManager.runOnUiThread(new ReloadPagesTask(this));
    }

    /** The user's magazine that the section is, or null. */
    private Magazine magazine() {
        // This gives null when the section is not one of the user's magazines, which hides the
        // menu item and ignores the selection.
        return flipboardManager.user.getMagazineByRemoteId(section.tocSection.remoteid);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Magazine magazine = magazine();
        if (magazine != null) {
            // A magazine in user.magazines counts as owned and offers a cover reset; any other
            // magazine of the user counts as one the user contributes to and offers leaving.
            boolean owned = flipboardManager.user.magazines != null && flipboardManager.user.magazines.contains(magazine);
            menu.add(0, R.id.menu_magazine, 0, owned ? R.string.magazine_reset_cover : R.string.magazine_leave)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Magazine magazine = magazine();
        if (item.getItemId() != R.id.menu_magazine || magazine == null) {
            return super.onOptionsItemSelected(item);
        }
        // This repeats the ownership test used to build the menu, so the action matches the title
        // the user saw.
        if (flipboardManager.user.magazines != null && flipboardManager.user.magazines.contains(magazine)) {
            flipboardManager.getFlap().curatorRequest(flipboardManager.user, "resetCover", new ResetCoverObserver(this),
                    "target", magazine.magazineTarget);
        }
        else {
            // The user stops contributing: the contributor removed is the user.
            Commentary contributor = new Commentary();
            contributor.userid = flipboardManager.user.uid;
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.title = getString(R.string.magazine_leave_title);
            dialog.message = Format.format(getString(R.string.magazine_leave_message), magazine.title);
            dialog.setPositiveButton(R.string.magazine_leave);
            dialog.setNegativeButton(R.string.cancel_button);
            // The listener gets the magazine target as its key and removes the contributor once
            // the dialog is confirmed.
            dialog.dialogListener = new RemoveContributorListener(this, magazine.magazineTarget, contributor, magazine);
            dialog.show(getActivity(), "remove_contributor");
        }
        return true;
    }

    /** Has the server accept the invite; the dialogs that follow tell how it went. */
    public void acceptInvite(Invite invite) {
        flipboardManager.getFlap().curatorRequest(flipboardManager.user, "acceptInvite",
                new AcceptInviteObserver(this, (FlipboardActivity) getActivity(), invite), "sectionid", invite.remoteid);
    }

    /** Shows the section's items as they are now, with the extra items first. */
    void updateItems() {
        // With no items loaded nothing happens; otherwise the work is posted to the UI thread.
        if (section.items != null) {
            flipboardManager.runOnUiThread(new SetItemsTask(this));
        }
    }

    /** The items to show (the user's hidden and muted ones left out); relayout: lay them out in pages again. */
    void setItems(List<FeedItem> list, boolean relayout) {
        // Example: items [a, b, c] with b muted become [a, c]. items is replaced even without
        // relayout. With relayout but nothing left to show, the old groups and pages stay.
        List<FeedItem> shown = new ArrayList<>();
        for (FeedItem item : list) {
            if (!flipboardManager.user.isItemMuted(item)) {
                shown.add(item);
            }
        }
        items = shown;
        if (relayout && !shown.isEmpty()) {
            // Width and height are the flip views' current size, which is 0 before layout and
            // after onDestroyView; Grouper scores the templates with them.
            groups = Grouper.regroupAll(section, shown, sidebarGroups, getPageWidth(), getPageHeight());
            reloadPages();
        }
    }

    /** Builds the pages of the groups anew: the one showing at once, the others when they show. */
    void reloadPages() {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // Needs an attached activity, live views and at least one group.
        if (activity == null || flipViews == null || groups.isEmpty()) {
            return;
        }
        // The groups are captured here so that the pages below match this layout, even if a later
        // setItems replaces the field.
        final List<Group> laidOut = groups;
        Observable.just(laidOut).map(new PairWithGenerators(this, activity)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object pairs) {
                List<Pair<Group, FlippingContainer.ChildGenerator>> generators = (List<Pair<Group, FlippingContainer.ChildGenerator>>) pairs;
                List<SectionPage> pages = new ArrayList<>();
                // Only the page showing is built now. Example: currentIndex 5 with 3 groups gives
                // showing 2. The other slots stay null and are built by their generators when
                // flipped to.
                int showing = Math.min(currentIndex, laidOut.size() - 1);
                for (int i = 0; i < generators.size(); i++) {
                    pages.add(i == showing ? (SectionPage) generators.get(i).second.createChild() : null);
                }
                new PlacePages(SectionFragment.this, pages, laidOut).call(pairs);
            }
        });
    }

    /** No page stands before the section's own. */
    int getPageOffset() {
        // updatePagePosition is given each page's index minus this offset.
        return 0;
    }

    /** The page at this index shows. */
    void setCurrentIndex(int index) {
        // The flip views move only when their index differs, so a flip event that already moved
        // them is not applied again.
        currentIndex = index;
        flipState.currentIndex = index;
        if (flipViews != null && flipViews.getCurrentViewIndex() != index) {
            flipViews.setCurrentViewIndex(index);
        }
    }

    /**
     * The scrubber and the flip views always get the same count.
     */
    void setPageCount(int count) {
        scrubber.setPageCount(count);
        flipViews.setPageCount(count);
    }

    void updateCurrentPage(int index) {
        scrubber.setPosition(index);
    }

    int getPageWidth() {
        return flipViews != null ? flipViews.getWidth() : 0;
    }

    int getPageHeight() {
        return flipViews != null ? flipViews.getHeight() : 0;
    }

    /** The pages up to this one are read: in the notifications section, nothing is unread any more. */
    void markAsRead(int index, List<Group> readGroups) {
        // The page number is logged as index + 1 (1-based); readGroups is used only for its size
        // here.
        log.info("read %s up to page %d of %d", section, index + 1, readGroups.size());
        User user = flipboardManager.user;
        // The count is reset and the event posted only when something was unread, so repeated
        // reads post nothing.
        if (section.isNotificationSection && user.unreadNotificationCount > 0) {
            user.unreadNotificationCount = 0;
            user.eventBus.post(new User.UserEvent(User.Message.UNREAD_NOTIFICATIONS_UPDATED, user, section, null));
        }
    }

    void onAudioStateChanged() {
        log.info("audio %s", audioManager.isActive() ? "active" : "inactive");
    }

    /** Takes the first item of the page showing out of the pages. */
    void removeCurrentPost() {
        // The check keeps the index inside groups. The first item of the page showing is removed
        // from items, and the rest is laid out again.
        if (currentIndex < groups.size()) {
            List<FeedItem> left = new ArrayList<>(items);
            left.remove(groups.get(currentIndex).items.get(0));
            setItems(left, true);
        }
    }

    /** A native ad's item shows on the page after the one showing. */
    void placeAd(Ad ad) {
        // The ad's item goes in before the first item of the next page.
        insertItem(ad.item, currentIndex + 1);
    }

    /** A full-page ad shows once the pages it asks for were flipped, from the page showing. */
    void placeFullPageAd(Ad ad) {
        if (ad != null) {
            // At least one page ahead. Example: currentIndex 2 with min_pages_before_shown 3
            // targets page 5; with 0, Math.max makes it page 3.
            insertItem(ad.item, currentIndex + Math.max(1, ad.min_pages_before_shown));
        }
    }

    /**
     * A null item changes nothing, which covers ads that carry no item.
     */
    private void insertItem(FeedItem item, int pageIndex) {
        if (item == null) {
            return;
        }
        // The position is the count of items on the pages before pageIndex. Example: page sizes 1,
        // 3, 2 and pageIndex 2 give 4. A pageIndex past the last page sums every page, so the item
        // goes last.
        int at = 0;
        for (int i = 0; i < pageIndex && i < groups.size(); i++) {
            at += groups.get(i).items.size();
        }
        List<FeedItem> withItem = new ArrayList<>(items);
        // Math.min keeps the position within the list; setItems then filters muted items again and
        // lays everything out anew.
        withItem.add(Math.min(at, withItem.size()), item);
        setItems(withItem, true);
    }

    /** A tap on an item: an audio item plays (or stops), a section opens, the refresh item fetches, others open. */
    @Override
    public void onClick(View view) {
        // Only views tagged with a FeedItem react, and only while the fragment has an activity.
        FeedItem item = view.getTag() instanceof FeedItem ? (FeedItem) view.getTag() : null;
        if (item == null || getActivity() == null) {
            return;
        }
        if (item.isAudio()) {
            // The item must be the very object playing (compared by reference); tapping it then
            // stops the audio, and any other audio item starts playing.
            if (audioManager.isActive() && audioManager.getCurrentItem() == item) {
                audioManager.stop();
            }
            else {
                audioManager.play(item);
            }
        }
        else if (item.isType("synthetic-action-refresh")) {
            section.fetchNew(true);
        }
        else if (item.isSection() && item.section != null) {
            ActivityUtil.openSection(getActivity(), item.section, navFrom);
        }
        else {
            ActivityUtil.openItem(getActivity(), item, section, navFrom);
        }
    }

    /** In debug builds, a long press on an item shows the debug sheet for it. */
    @Override
    public boolean onLongClick(View view) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // Returning false leaves the long press unconsumed in release builds or when the views are
        // gone.
        if (!FlipboardApplication.instance.isDebugBuild || activity == null || flipViews == null) {
            return false;
        }
        // Each entry is added with its array index as item id, so the order of the array sets the
        // ids that the sheet's listener receives.
        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, null, new DebugMenuListener(this, flipViews, view));
        String[] entries = {"JSON Explorer", "Redo page and print scores to device log", "Get score for current box",
                "Remeasure current page", "Pick layout", "Remove current post", "Preview share package"};
        for (int i = 0; i < entries.length; i++) {
            sheet.getMenu().add(0, i, 0, entries[i]);
        }
        sheet.updateMenu();
        activity.bottomSheet.showWithSheetView(sheet);
        return true;
    }

    /** A message from the user's state to the section screens. */
    public abstract static class UserBusMessage implements RxBus.Event {

        /**
         * These types are the keys that onCreateView subscribes to on the user's section event
         * bus.
         */
        public enum Type {
            SOURCE_MUTED, ITEM_HIDDEN
        }

        @Override
        public abstract Type getType();
    }

    /** An item was hidden: the screens drop it and offer to undo with the message. */
    public static class ItemHidden extends UserBusMessage {
        public final FeedItem item;
        public final int messageResId;

        public ItemHidden(FeedItem item, int messageResId) {
            this.item = item;
            this.messageResId = messageResId;
        }

        @Override
        public Type getType() {
            return Type.ITEM_HIDDEN;
        }
    }

    /** Authors or sources were muted: the screens show their items again without them. */
    public static class SourceMuted extends UserBusMessage {

        @Override
        public Type getType() {
            return Type.SOURCE_MUTED;
        }
    }

    /**
     * Ends the loading text. For one partner id it then shows the partner banner, which replaces
     * the text in the same view.
     */
    static class EndLoadingTask implements Runnable {
        final SectionFragment fragment;

        EndLoadingTask(SectionFragment sectionFragment) {
            this.fragment = sectionFragment;
        }

        @Override
        public void run() {
            this.fragment.loadingView.setLoading(false);
            String partnerId = this.fragment.section.getPartnerId();
            if (partnerId != null && partnerId.equals("nytimes")) {
                this.fragment.loadingView.showPartnerBanner();
            }
        }
    }

    static class UpdateItemsTask implements Runnable {
        final SectionFragment fragment;

        UpdateItemsTask(SectionFragment sectionFragment) {
            this.fragment = sectionFragment;
        }

        @Override
        public void run() {
            this.fragment.updateItems();
        }
    }

    /**
     * Builds the full list: the extra items first, then the section's items, and always lays it
     * out again.
     */
    static class SetItemsTask implements Runnable {
        final SectionFragment fragment;

        SetItemsTask(SectionFragment sectionFragment) {
            this.fragment = sectionFragment;
        }

        @Override
        public void run() {
            List<FeedItem> items = new ArrayList();
            if (this.fragment.extraItems != null) {
                items.addAll(this.fragment.extraItems);
            }
            items.addAll(this.fragment.section.getItems());
            this.fragment.setItems(items, true);
        }
    }

    /**
     * Refreshes the pages already built in place, then rebuilds sidebarGroups from the section's
     * sidebar groups, keeping only those that no current page group shows.
     */
    static class RefreshPagesTask implements Runnable {
        final SectionFragment fragment;

        // Keeps only the sidebar groups that no existing page group already shows
        class SidebarGroupFilter implements Func1<List<SidebarGroup>, List<SidebarGroup>> {
            SidebarGroupFilter() {
            }

            @Override
            public List<SidebarGroup> call(List<SidebarGroup> list) {
                // For each sidebar group, the loop stops at the first page group whose sidebar
                // group is samePage with it; found stays null when none matches.
                for (SidebarGroup sidebarGroup : list) {
                    Object found = null;
                    int i = 0;
                    while (i < RefreshPagesTask.this.fragment.groups.size() && found == null) {
                        Group group = RefreshPagesTask.this.fragment.groups.get(i);
                        Object nextFound = (group.sidebarGroup == null || !group.sidebarGroup.samePage(sidebarGroup)) ? found : 1;
                        i++;
                        found = nextFound;
                    }
                    if (found == null) {
                        RefreshPagesTask.this.fragment.sidebarGroups.add(sidebarGroup);
                    }
                }
                // Returns a copy, so callers cannot change the fragment's list through the result.
                return new ArrayList(RefreshPagesTask.this.fragment.sidebarGroups);
            }
        }

        RefreshPagesTask(SectionFragment sectionFragment) {
            this.fragment = sectionFragment;
        }

        @Override
        public void run() {
            FlipTransitionViews flipViews = this.fragment.flipViews;
            if (flipViews != null) {
                for (FlippingContainer child : flipViews.getFlippableViews()) {
                    SectionPage sectionPage = (SectionPage) child.getChild();
                    if (sectionPage != null) {
                        sectionPage.refresh();
                    }
                }
                // The list is emptied first so that the filter adds each sidebar group that is
                // still unshown only once.
                this.fragment.sidebarGroups.clear();
                // Subscribing starts the stream; the filter fills sidebarGroups as it runs, and
                // the next regroupAll reads them.
                this.fragment.section.getSidebarGroups().map(new SidebarGroupFilter()).observeOn(Schedulers.computation()).subscribe();
            }
        }
    }

    static class ReloadPagesTask implements Runnable {
        final SectionFragment fragment;

        ReloadPagesTask(SectionFragment sectionFragment) {
            this.fragment = sectionFragment;
        }

        @Override
        public void run() {
            this.fragment.reloadPages();
        }
    }

    /**
     * Pairs each group with a PageGenerator, in the same order, for reloadPages.
     */
    static class PairWithGenerators implements Func1 {
        final FlipboardActivity activity;
        final SectionFragment sectionFragment;

        PairWithGenerators(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
            this.sectionFragment = sectionFragment;
            this.activity = flipboardActivity;
        }

        @Override
        public Object call(Object value) {
            List list = (List) value;
            List<Pair<Group, FlippingContainer.ChildGenerator>> pairs = new ArrayList(list.size());
            for (Group group : (List<Group>) list) {
                pairs.add(new Pair(group, new PageGenerator(this, group)));
            }
            return pairs;
        }
    }

    /**
     * Builds a group's page when the flip views first need it, reading the fragment's state at
     * that moment rather than when the generator was made.
     */
    static class PageGenerator implements FlippingContainer.ChildGenerator {
        final PairWithGenerators outer;
        final Group group;

        PageGenerator(PairWithGenerators parent, Group group) {
            this.outer = parent;
            this.group = group;
        }

        @Override
        public final FlippableChild createChild() {
            SectionPage createPageForGroup = SectionViewAdapter.getPageForGroup(this.outer.activity, this.outer.sectionFragment.section, this.group, this.outer.sectionFragment.itemDisplayedCounter, this.outer.sectionFragment, this.outer.sectionFragment, this.outer.sectionFragment.navFrom);
            // Only the page of the first group gets a header: the primary one if the section shows
            // it, else the secondary one if it shows that.
            if (this.group == this.outer.sectionFragment.groups.get(0)) {
                if (this.outer.sectionFragment.section.showsPrimaryHeader()) {
                    createPageForGroup.showPrimaryHeader();
                } else if (this.outer.sectionFragment.section.showsSecondaryHeader()) {
                    createPageForGroup.showSecondaryHeader();
                }
            }
            createPageForGroup.setScrubber(this.outer.sectionFragment.scrubber);
            createPageForGroup.setIsOpenedFromThirdParty(this.outer.sectionFragment.isOpenedFromThirdParty);
            createPageForGroup.applySettings(this.outer.sectionFragment.pageSettings);
            // The position comes from the group's index in the fragment's current groups, which is
            // -1 if a later layout dropped the group.
            FlipUtil.updatePagePosition(createPageForGroup, this.outer.sectionFragment.flipState, this.outer.sectionFragment.groups.indexOf(this.group) - this.outer.sectionFragment.getPageOffset());
            createPageForGroup.prepareForDisplay();
            return createPageForGroup;
        }
    }

    /**
     * Installs the pages, then fixes the index, the page count and the scrubber for the new
     * layout.
     */
    static class PlacePages implements Action1 {
        final SectionFragment sectionFragment;
        final List groups;
        final List pages;

        PlacePages(SectionFragment sectionFragment, List pages, List groups) {
            this.sectionFragment = sectionFragment;
            this.pages = pages;
            this.groups = groups;
        }

        @Override
        public void call(Object value) {
            // pages and groups run in parallel by index; a null page is set with only its
            // generator and is built later.
            int i = 0;
            while (i < this.pages.size()) {
                final SectionPage sectionPage = (SectionPage) this.pages.get(i);
                Group group = (Group) this.groups.get(i);
                FlippingContainer.ChildGenerator generator = new PlacedPageGenerator(this, group);
                if (sectionPage != null) {
                    sectionPage.setIsOpenedFromThirdParty(this.sectionFragment.isOpenedFromThirdParty);
                    sectionPage.applySettings(this.sectionFragment.pageSettings);
                    FlipUtil.updatePagePosition(sectionPage, this.sectionFragment.flipState, i - this.sectionFragment.getPageOffset());
                    sectionPage.prepareForDisplay();
                }
                this.sectionFragment.flipViews.setPage(i, sectionPage, generator);
                i++;
            }
            // The index is clamped to the last group. Example: currentIndex 7 with 4 groups
            // becomes 3.
            this.sectionFragment.setCurrentIndex(Math.min(this.sectionFragment.currentIndex, this.sectionFragment.groups.size() - 1));
            this.sectionFragment.flipViews.setCurrentViewIndex(this.sectionFragment.currentIndex);
            this.sectionFragment.setPageCount(this.sectionFragment.groups.size());
            this.sectionFragment.updateCurrentPage(this.sectionFragment.currentIndex);
            // Subscribing tells the section that its pages have been laid out.
            this.sectionFragment.section.pagesLaidOut().subscribe();
        }
    }

    /**
     * Builds a page as PageGenerator does, but reads the activity from the fragment at build time
     * and sets the scrubber after prepareForDisplay.
     */
    static class PlacedPageGenerator implements FlippingContainer.ChildGenerator {
        final PlacePages outer;
        final Group group;

        PlacedPageGenerator(PlacePages parent, Group group) {
            this.outer = parent;
            this.group = group;
        }

        @Override
        public final FlippableChild createChild() {
            SectionPage createPageForGroup = SectionViewAdapter.getPageForGroup((FlipboardActivity) this.outer.sectionFragment.getActivity(), this.outer.sectionFragment.section, this.group, this.outer.sectionFragment.itemDisplayedCounter, this.outer.sectionFragment, this.outer.sectionFragment, this.outer.sectionFragment.navFrom);
            if (this.group == this.outer.sectionFragment.groups.get(0)) {
                if (this.outer.sectionFragment.section.showsPrimaryHeader()) {
                    createPageForGroup.showPrimaryHeader();
                } else if (this.outer.sectionFragment.section.showsSecondaryHeader()) {
                    createPageForGroup.showSecondaryHeader();
                }
            }
            createPageForGroup.setIsOpenedFromThirdParty(this.outer.sectionFragment.isOpenedFromThirdParty);
            createPageForGroup.applySettings(this.outer.sectionFragment.pageSettings);
            FlipUtil.updatePagePosition(createPageForGroup, this.outer.sectionFragment.flipState, this.outer.sectionFragment.groups.indexOf(this.group) - this.outer.sectionFragment.getPageOffset());
            createPageForGroup.prepareForDisplay();
            createPageForGroup.setScrubber(this.outer.sectionFragment.scrubber);
            return createPageForGroup;
        }
    }

    /**
     * Marks pages read only once a flip has settled on the last page. Example: with 5 groups, only
     * index 4 marks; other pages just log.
     */
    static class MarkAsReadOnFlip implements Action1 {
        final SectionFragment sectionFragment;
        final FlipTransitionViews views;

        MarkAsReadOnFlip(SectionFragment sectionFragment, FlipTransitionViews flipTransitionViews) {
            this.sectionFragment = sectionFragment;
            this.views = flipTransitionViews;
        }

        @Override
        public void call(Object value) {
            if (!this.views.isFlipping()) {
                int currentViewIndex = this.views.getCurrentViewIndex();
                if (currentViewIndex == this.sectionFragment.groups.size() - 1) {
                    // markAsRead gets a copy of the groups, taken when the last page was reached.
                    ArrayList list = new ArrayList(this.sectionFragment.groups);
                    this.sectionFragment.markAsRead(currentViewIndex, list);
                } else {
                    Log.main.info("no marking as read, you fast little flipper you!");
                }
            }
        }
    }

    static class JumpToFirstPage implements Runnable {
        final SectionScrubber scrubber;
        final SectionFragment sectionFragment;

        JumpToFirstPage(SectionFragment sectionFragment, SectionScrubber sectionScrubber) {
            this.sectionFragment = sectionFragment;
            this.scrubber = sectionScrubber;
        }

        @Override
        public void run() {
            this.scrubber.setPosition(0);
            this.sectionFragment.setCurrentIndex(0);
            // The index is captured now, and the listener runs after the next render, matching
            // "once it is drawn".
            if (this.sectionFragment.pageChangeListener != null) {
                final int i = this.sectionFragment.currentIndex;
                this.sectionFragment.flipboardManager.runOnUiThreadAfterRender("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new Runnable() {
                    @Override
                    public void run() {
                        JumpToFirstPage.this.sectionFragment.pageChangeListener.onPageChanged(i);
                    }
                });
            }
        }
    }

    /**
     * Like JumpToFirstPage, but to any position; the right scrubber label passes the last page.
     */
    static class JumpToPage implements Runnable {
        final int position;
        final SectionScrubber scrubber;
        final SectionFragment sectionFragment;

        JumpToPage(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int position) {
            this.sectionFragment = sectionFragment;
            this.scrubber = sectionScrubber;
            this.position = position;
        }

        @Override
        public void run() {
            this.scrubber.setPosition(this.position);
            this.sectionFragment.setCurrentIndex(this.position);
            if (this.sectionFragment.pageChangeListener != null) {
                final int i = this.sectionFragment.currentIndex;
                this.sectionFragment.flipboardManager.runOnUiThreadAfterRender("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new Runnable() {
                    @Override
                    public void run() {
                        JumpToPage.this.sectionFragment.pageChangeListener.onPageChanged(i);
                    }
                });
            }
        }
    }

    /**
     * A successful cover reset refreshes the section, but only from a FeedActivity; a failure is
     * only logged.
     */
    static class ResetCoverObserver implements Flap.TypedResultObserver {
        final SectionFragment sectionFragment;

        ResetCoverObserver(SectionFragment sectionFragment) {
            this.sectionFragment = sectionFragment;
        }

        @Override
        public final void onSuccess(Object result) {
            Map map = (Map) result;
            ShareHelper.log.debug("successfully reseted the cover - %s", map);
            // Any other activity gets nothing beyond the log line.
            if (this.sectionFragment.getActivity() instanceof FeedActivity) {
                this.sectionFragment.flipboardManager.runOnUiThread(new RefreshSectionTask(this));
            }
        }

        @Override
        public final void onFailure(String error) {
            ShareHelper.log.debug("reseting the magazine cover has failed %s", error);
        }
    }

    static class RefreshSectionTask implements Runnable {
        final ResetCoverObserver outer;

        RefreshSectionTask(ResetCoverObserver parent) {
            this.outer = parent;
        }

        @Override
        public void run() {
            ((FeedActivity) this.outer.sectionFragment.getActivity()).refreshSection(this.outer.sectionFragment.section.tocSection.remoteid);
        }
    }

    /**
     * Only AD_RECEIVED messages matter; each ad is handled by a PlaceAdTask on the UI thread.
     */
    static class AdObserver implements Observer {
        final SectionFragment sectionFragment;

        AdObserver(SectionFragment sectionFragment) {
            this.sectionFragment = sectionFragment;
        }

        @Override
        public final void update(Object sender, Object what, Object extra) {
            if (((FLAdManager.Message) what) == FLAdManager.Message.AD_RECEIVED) {
                this.sectionFragment.flipboardManager.runOnUiThread(new PlaceAdTask(this, (Ad) extra));
            }
        }
    }

    static class PlaceAdTask implements Runnable {
        final Ad advert;
        final AdObserver outer;

        PlaceAdTask(AdObserver parent, Ad ad) {
            this.outer = parent;
            this.advert = ad;
        }

        @Override
        public void run() {
            // A native ad is skipped entirely when its item is muted. It is placed at once unless
            // its item is a promoted video, which is downloaded first. Any ad that is not native
            // is handled as a full-page ad.
            if (this.advert.isNative()) {
                if (!FlipboardManager.instance.user.isItemMuted(this.advert.item)) {
                    // A null item also leads to placeAd, where insertItem ignores it.
                    if (this.advert.item == null || !this.advert.item.isPromotedVideo()) {
                        this.outer.sectionFragment.placeAd(this.advert);
                        return;
                    }
                    SectionFragment fragment = this.outer.sectionFragment;
                    Ad ad = this.advert;
                    // A promoted video with no poster (its image) or no video URL is still placed, and
                    // the case is counted as an unwanted event.
                    if (ad.item.image == null || ad.item.videoURL == null) {
                        FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "promoted_video_null_while_placing");
                        fragment.placeAd(ad);
                        return;
                    }
                    // Download the promoted video before placing the ad
                    Load.with(fragment.getContext()).load(ad.item.videoURL).downloadFile().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new VideoDownloadObserver(fragment, ad));
                    // The ad is placed later by VideoDownloadObserver, whichever way the download
                    // ends.
                    return;
                }
                return;
            }
            FLAdManager.log.info("full page ad received with offset %s", Integer.valueOf(this.advert.min_pages_before_shown));
            // The ad is stored as the slot's latest full-page ad and then placed.
            this.outer.sectionFragment.placeFullPageAd(this.outer.sectionFragment.fullPageAdSlot = this.advert);
        }
    }

    /**
     * A finished download places the ad; a failed one also places it, after counting an unwanted
     * event.
     */
    static class VideoDownloadObserver extends ObserverAdapter<File> {
        final Ad advert;
        final SectionFragment fragment;

        VideoDownloadObserver(SectionFragment sectionFragment, Ad ad) {
            this.fragment = sectionFragment;
            this.advert = ad;
        }

        @Override
        public void onError(Throwable e) {
            FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable");
            this.fragment.placeAd(this.advert);
        }

        @Override
        public void onCompleted() {
            this.fragment.placeAd(this.advert);
        }
    }
}
