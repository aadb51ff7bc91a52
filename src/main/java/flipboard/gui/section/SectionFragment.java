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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippingContainer;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.RxBus;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;
import rx.Observable;
import rx.functions.Action1;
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
    final FlipUtil.FlipState flipState = new FlipUtil.FlipState();
    int currentIndex;
    final AtomicInteger itemDisplayedCounter = new AtomicInteger();
    SharedPreferences pageSettings;
    OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int index) {
            updateCurrentPage(index);
        }
    };
    FLAudioManager audioManager;
    /** Places the ads of the section's pages; holds the full-page ad last received. */
    final FLAdManager adManager = new FLAdManager();
    Ad fullPageAdSlot;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private SectionFragment$56 audioObserver;
    private boolean resumedBefore;

    private final Observer<Section, Section.Message, Object> sectionObserver = new Observer<Section, Section.Message, Object>() {
        @Override
        public void update(Section s, Section.Message message, Object arg) {
            if (message == Section.Message.ITEMS_CHANGED || message == Section.Message.END_UPDATE) {
                flipboardManager.runOnUiThread(new SectionFragment$6(SectionFragment.this));
                flipboardManager.runOnUiThread(new SectionFragment$8(SectionFragment.this));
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
        section = flipboardManager.user.findSection(getArguments().getString(ARG_SECTION_ID));
        navFrom = getArguments().getString(ARG_NAV_FROM);
        isOpenedFromThirdParty = navFrom == null;
        navFrom = navFrom != null ? navFrom : "section";
        invite = Invite.fromString(getArguments().getString(ARG_INVITE));
        audioManager = flipboardManager.audioManager;
        pageSettings = flipboardManager.sharedPreferences;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        flipViews = new FlipTransitionViews(activity, FlipboardApplication.instance.getFlipMode());
        flipViews.setId(R.id.section_pages);
        view.addView(flipViews, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        scrubber = new SectionScrubber(activity);
        scrubber.leftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SectionFragment$43(SectionFragment.this, scrubber).run();
            }
        });
        scrubber.rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SectionFragment$44(SectionFragment.this, scrubber, Math.max(0, groups.size() - 1)).run();
            }
        });
        view.addView(scrubber, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = new LoadingPage(activity, section, navFrom);
        flipViews.setPage(0, loadingView, null);
        setPageCount(1);

        subscriptions.add(flipViews.flips().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer index) {
                setCurrentIndex(index);
                updateCurrentPage(index);
            }
        }));
        subscriptions.add(flipViews.flips().subscribe(new SectionFragment$27(this, flipViews)));
        Action1<SectionFragment.UserBusMessage> userChanged = new Action1<SectionFragment.UserBusMessage>() {
            @Override
            public void call(SectionFragment.UserBusMessage message) {
                flipboardManager.runOnUiThread(new SectionFragment$8(SectionFragment.this));
            }
        };
        subscriptions.add(flipboardManager.user.sectionEventBus.events(UserBusMessage.Type.SOURCE_MUTED).subscribe(userChanged));
        subscriptions.add(flipboardManager.user.sectionEventBus.events(UserBusMessage.Type.ITEM_HIDDEN).subscribe(userChanged));
        audioObserver = new SectionFragment$56(this);
        audioManager.addObserver(audioObserver);
        adManager.addObserver(new SectionFragment$58(this));
        section.addObserver(sectionObserver);

        if (section.items == null) {
            section.loadItems(false);
        }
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
        subscriptions.clear();
        audioManager.removeObserver(audioObserver);
        section.removeObserver(sectionObserver);
        flipViews = null;
    }

    /** Back on the screen, the pages show their items as they are now; an invite is offered once. */
    @Override
    public void onResume() {
        super.onResume();
        if (resumedBefore) {
            new SectionFragment$11(this).run();
        }
        resumedBefore = true;
        if (invite != null) {
            flipboardManager.runOnUiThread(new SectionFragment$9(this, invite));
            invite = null;
        }
    }

    /** The pages are built again for the new screen. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        flipboardManager.runOnUiThread(new SectionFragment$12(this));
    }

    /** The user's magazine that the section is, or null. */
    private Magazine magazine() {
        return flipboardManager.user.getMagazineByRemoteId(section.tocSection.remoteid);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Magazine magazine = magazine();
        if (magazine != null) {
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
        if (flipboardManager.user.magazines != null && flipboardManager.user.magazines.contains(magazine)) {
            flipboardManager.getFlap().curatorRequest(flipboardManager.user, "resetCover", new SectionFragment$48(this),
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
            dialog.dialogListener = new SectionFragment$65(this, magazine.magazineTarget, contributor, magazine);
            dialog.show(getActivity(), "remove_contributor");
        }
        return true;
    }

    /** Has the server accept the invite; the dialogs that follow tell how it went. */
    public void acceptInvite(Invite invite) {
        flipboardManager.getFlap().curatorRequest(flipboardManager.user, "acceptInvite",
                new SectionFragment$13(this, (FlipboardActivity) getActivity(), invite), "sectionid", invite.remoteid);
    }

    /** Shows the section's items as they are now, with the extra items first. */
    void updateItems() {
        if (section.items != null) {
            flipboardManager.runOnUiThread(new SectionFragment$10(this));
        }
    }

    /** The items to show (the user's hidden and muted ones left out); relayout: lay them out in pages again. */
    void setItems(List<FeedItem> list, boolean relayout) {
        List<FeedItem> shown = new ArrayList<>();
        for (FeedItem item : list) {
            if (!flipboardManager.user.isItemMuted(item)) {
                shown.add(item);
            }
        }
        items = shown;
        if (relayout && !shown.isEmpty()) {
            groups = Grouper.regroupAll(section, shown, sidebarGroups, getPageWidth(), getPageHeight());
            reloadPages();
        }
    }

    /** Builds the pages of the groups anew: the one showing at once, the others when they show. */
    void reloadPages() {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity == null || flipViews == null || groups.isEmpty()) {
            return;
        }
        final List<Group> laidOut = groups;
        Observable.just(laidOut).map(new SectionFragment$39(this, activity)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object pairs) {
                List<Pair<Group, FlippingContainer.ChildGenerator>> generators = (List<Pair<Group, FlippingContainer.ChildGenerator>>) pairs;
                List<SectionPage> pages = new ArrayList<>();
                int showing = Math.min(currentIndex, laidOut.size() - 1);
                for (int i = 0; i < generators.size(); i++) {
                    pages.add(i == showing ? (SectionPage) generators.get(i).second.createChild() : null);
                }
                new SectionFragment$21(SectionFragment.this, pages, laidOut).call(pairs);
            }
        });
    }

    /** No page stands before the section's own. */
    int getPageOffset() {
        return 0;
    }

    /** The page at this index shows. */
    void setCurrentIndex(int index) {
        currentIndex = index;
        flipState.currentIndex = index;
        if (flipViews != null && flipViews.getCurrentViewIndex() != index) {
            flipViews.setCurrentViewIndex(index);
        }
    }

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
        log.info("read %s up to page %d of %d", section, index + 1, readGroups.size());
        User user = flipboardManager.user;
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
        if (currentIndex < groups.size()) {
            List<FeedItem> left = new ArrayList<>(items);
            left.remove(groups.get(currentIndex).items.get(0));
            setItems(left, true);
        }
    }

    /** A native ad's item shows on the page after the one showing. */
    void placeAd(Ad ad) {
        insertItem(ad.item, currentIndex + 1);
    }

    /** A full-page ad shows once the pages it asks for were flipped, from the page showing. */
    void placeFullPageAd(Ad ad) {
        if (ad != null) {
            insertItem(ad.item, currentIndex + Math.max(1, ad.min_pages_before_shown));
        }
    }

    private void insertItem(FeedItem item, int pageIndex) {
        if (item == null) {
            return;
        }
        int at = 0;
        for (int i = 0; i < pageIndex && i < groups.size(); i++) {
            at += groups.get(i).items.size();
        }
        List<FeedItem> withItem = new ArrayList<>(items);
        withItem.add(Math.min(at, withItem.size()), item);
        setItems(withItem, true);
    }

    /** A tap on an item: an audio item plays (or stops), a section opens, the refresh item fetches, others open. */
    @Override
    public void onClick(View view) {
        FeedItem item = view.getTag() instanceof FeedItem ? (FeedItem) view.getTag() : null;
        if (item == null || getActivity() == null) {
            return;
        }
        if (item.isAudio()) {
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
        if (!FlipboardApplication.instance.isDebugBuild || activity == null || flipViews == null) {
            return false;
        }
        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, null, new SectionFragment$57(this, flipViews, view));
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
}
