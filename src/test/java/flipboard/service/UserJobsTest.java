/*
 * Robolectric tests of the User's jobs: adding, finding, moving and removing sections, linked
 * accounts, state sync with the server, item refresh and caching, muting, notifications,
 * magazines, boards and event-bus posts. Each one acts on the manager's user or on one made by
 * rule.user, then checks it three ways: in memory, after reloading from the database with new
 * User("42"), and on the server. The constants and helpers section, author, userService and
 * firstRun are package-visible and statically imported by the other test classes. Asynchronous
 * results are awaited with await, which returns the message array of the first matching user
 * message, or with waitFor.
 */
package flipboard.service;

import static flipboard.service.ServerRule.await;
import static flipboard.service.ServerRule.fetchUserInfo;
import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.remoteids;
import static flipboard.service.ServerRule.service;
import static flipboard.service.ServerRule.stateWith;
import static flipboard.service.ServerRule.sync;
import static flipboard.service.ServerRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionFragment;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.model.UserState;

/** The user's jobs, through the manager's user and its sections, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Remote id of cover stories, which the tests expect first in every user's section list.
     */
    static final String COVER = "auth/flipboard/coverstories";
    /**
     * Topic remote ids; section() also uses each one as the section title.
     */
    static final String TECH = "topic/technology", SCIENCE = "topic/science", TRAVEL = "topic/travel", FOOD = "topic/food";

    @Rule
    public ServerRule rule = new ServerRule();

    static FlipboardManager fm() {
        return FlipboardManager.instance;
    }

    static Section section(String remoteid) {
        // The remote id doubles as the title, and the remaining constructor arguments are left
        // null or false.
        return new Section(remoteid, remoteid, null, null, false);
    }

    static Section author(String userid) {
        // An author section with remote id "profile/<userid>" and service "flipboard"; feedType
        // and userid on its tocSection are set so that following it creates the server follow
        // "flipboard:<userid>".
        Section section = new Section("profile/" + userid, "Author " + userid, "flipboard", null, false);
        section.tocSection.feedType = "profile";
        section.tocSection.userid = userid;
        return section;
    }

    @Test
    public void theNextStartLoadsTheUserFromTheDatabase() {
        User user = rule.user(TECH, SCIENCE);
        // Building a new manager is expected to replace the instance fm() returns and to load the
        // user with uid "42" from the database.
        new FlipboardManager(FlipboardApplication.instance);
        User loaded = fm().user;
        assertNotSame(user, loaded);
        assertEquals("42", loaded.uid);
        assertEquals(asList(COVER, TECH, SCIENCE), remoteids(loaded));
        // The stored state keeps revision 1, which is what rule.user leaves behind.
        assertEquals(1, loaded.userState.getRevision());
    }

    @Test
    public void aNewUserKeepsItsSectionsWhenItGetsAUid() {
        idle();
        User user = fm().user;
        // The manager's user has no uid yet at this point, and the section is added before the uid
        // is given.
        user.addSection(section(TECH), true, true, "test");
        user.setUid("42");
        // setUid stores the uid in shared preferences, and the section rows follow it, so
        // reloading under "42" finds TECH.
        assertEquals("42", fm().sharedPreferences.getString("uid", null));
        assertEquals(asList(COVER, TECH), remoteids(new User("42")));
    }

    @Test
    public void accountsTellTheLinkedServicesAndEntitlements() {
        User user = rule.user(TECH);
        rule.server.addService("42", service("nytimes", "n1", true));
        // fetchUserInfo pulls the linked service from the server into the user's accounts.
        fetchUserInfo(user);
        assertEquals("nytimes", user.getFirstLinkedService().id);
        assertEquals("needsUpgrade", user.getSubscriptionStatus("nytimes"));
        assertEquals("subscribed", user.getAccountEntitlement("nytimes"));
        // A service the user has no account for reports "unauthenticated".
        assertEquals("unauthenticated", user.getAccountEntitlement("facebook"));
        // Still true because the only linked service is not the user's own account; adding that
        // service makes it false in UserRulesTest.
        assertTrue(user.hasNoFlipboardAccount());
    }

    @Test
    public void theAccountsFollowTheServersList() {
        User user = rule.user(TECH);
        // Two accounts are linked first, and the second call then keeps only the first one.
        user.updateServices(asList(userService("facebook", "f1"), userService("googleplus", "g1")), null);
        UserService facebook = userService("facebook", "f1");
        facebook.subscriptionLevel = "gold";
        // The account missing from the new list is removed, and slot 1 of the ACCOUNT_REMOVED
        // message carries the Account, whose key has the form "service:userid".
        Object[] heard = await(user, () -> user.updateServices(Collections.singletonList(facebook), null), User.Message.ACCOUNT_REMOVED);
        assertEquals("googleplus:g1", ((Account) heard[1]).getKey());
        User loaded = new User("42");
        assertEquals(Collections.singleton("facebook:f1"), loaded.accounts.keySet());
        // The subscription level from the latest list is stored and survives a reload.
        assertEquals("gold", loaded.getSubscriptionLevel("facebook"));
    }

    static UserService userService(String service, String userid) {
        UserService userService = new UserService();
        userService.service = service;
        userService.userid = userid;
        return userService;
    }

    @Test
    public void sectionsAreFoundOrMadeWithoutSubscribing() {
        User user = rule.user(TECH);
        // Looking up "auth/" plus a topic id finds the section stored under the plain id.
        assertSame(user.sections.get(1), user.findSection("auth/" + TECH));
        // getOrCreateSection makes a section that findSection can then return, but it is not added
        // to the user's sections or written to the database.
        Section temp = user.getOrCreateSection(SCIENCE);
        assertSame(temp, user.findSection(SCIENCE));
        assertFalse(user.sections.contains(temp));
        assertEquals(asList(COVER, TECH), remoteids(new User("42")));
    }

    @Test
    public void subscribingAddsTheSectionAndFetchesItsItems() {
        User user = rule.user(TECH);
        Section science = section(SCIENCE);
        // Slot 1 of SECTION_ADDED is the added section, and its pos is 2, after cover stories and
        // TECH.
        assertSame(science, await(user, () -> user.addSection(science, true, true, "test"), User.Message.SECTION_ADDED)[1]);
        assertEquals(2, science.pos);
        waitFor(() -> science.items != null);
        // The first item comes from the server's feed for SCIENCE, so its sourceDomain shows that
        // the items were actually fetched.
        assertEquals("science.example.org", science.items.get(0).sourceDomain);
        // Adding a remote id that is already present returns the existing section and adds
        // nothing, so the size stays 3.
        assertSame(user.sections.get(1), user.addSection(section(TECH), true, true, "test"));
        assertEquals(3, user.sections.size());
    }

    @Test
    public void followingAnAuthorSubscribesAndFollowsOnTheServer() {
        User user = rule.user(TECH);
        Section author = author("7");
        // addSectionAsync adds the author section and creates the follow on the server without
        // blocking, so both are awaited together.
        user.addSectionAsync(author, "test");
        waitFor(() -> rule.server.following("42").contains("flipboard:7") && user.sections.contains(author));
        assertTrue(author.isFollowingAuthor());
        Section nobody = author("999");
        // Following uid 999 ends with no follow, but the section stays in the user's list.
        user.followAuthor(nobody, true, false, "test");
        waitFor(() -> !nobody.isFollowingAuthor());
        assertTrue(user.sections.contains(nobody));
    }

    @Test
    public void removingASectionDeletesItsRow() {
        User user = rule.user(TECH, SCIENCE);
        // Removal returns true for a subscribed section and false for cover stories, which always
        // stay.
        assertTrue(user.removeSection(user.findSection(TECH)));
        assertFalse(user.removeSection(user.getCoverStories()));
        Section feed = new Section("facebook/feed", "Feed", "facebook", null, true);
        user.addSection(feed, true, false, "test");
        // Removes the section added just above for that service, so only cover stories and SCIENCE
        // remain, in memory and in the database.
        user.removeMatchingPrivateSections("facebook");
        assertEquals(asList(COVER, SCIENCE), remoteids(user));
        assertEquals(asList(COVER, SCIENCE), remoteids(new User("42")));
    }

    @Test
    public void unfollowingAnAuthorRemovesTheSectionAndTheFollow() {
        User user = rule.user(TECH, SCIENCE);
        Section author = author("7");
        user.addSectionAsync(author, "test");
        waitFor(() -> rule.server.following("42").contains("flipboard:7") && user.sections.contains(author));
        // Unfollowing removes the author section and the server follow, and leaves the other
        // sections in their order.
        assertTrue(user.unfollowAuthor(author, "test"));
        waitFor(() -> rule.server.following("42").isEmpty());
        assertFalse(author.isFollowingAuthor());
        assertEquals(asList(COVER, TECH, SCIENCE), remoteids(user));
    }

    @Test
    public void aMovedSectionKeepsItsPlace() {
        User user = rule.user(TECH, SCIENCE, TRAVEL);
        // With these arguments and the flag false, nothing moves and the call returns false.
        assertFalse(user.moveSection(0, 2, false));
        assertTrue(user.moveSection(0, 2, true));
        idle();
        // The move puts TECH at the end; idle() lets the main looper apply it.
        assertEquals(asList(COVER, SCIENCE, TRAVEL, TECH), remoteids(user));
        // the new positions are written a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The positions reach the database only after the extra second of main-looper time.
        assertEquals(asList(COVER, SCIENCE, TRAVEL, TECH), remoteids(new User("42")));
    }

    @Test
    public void aMoveToASlotPastTheEndChangesNothing() {
        User user = rule.user(TECH, SCIENCE, TRAVEL);
        // The call returns true, yet a target past the end leaves the order unchanged.
        assertTrue(user.moveSection(1, 4, false));
        idle();
        assertEquals(asList(COVER, TECH, SCIENCE, TRAVEL), remoteids(user));
    }

    @Test
    public void firstRunSectionsGetPlaceholdersForServicesThatNeedASignIn() {
        User user = rule.user(TECH);
        ConfigFirstLaunch config = new ConfigFirstLaunch();
        config.SectionsToChooseFrom = asList(firstRun(SCIENCE, true), firstRun(TRAVEL, true), firstRun(FOOD, false));
        config.DefaultSections = asList(firstRun("facebook", false), firstRun(FOOD, false));
        // Expected result: TRAVEL is the chosen section added from SectionsToChooseFrom, FOOD
        // appears once although both lists name it, and TECH is kept.
        user.addFirstRunSections(config, 1, "firstrun");
        assertEquals(asList(COVER, TECH, TRAVEL, "facebook", FOOD), remoteids(user));
        // The default section named after a service the user has no account for is stored as a
        // placeholder.
        assertTrue(new User("42").findSection("facebook").metaData.isPlaceHolder);
    }

    static FirstRunSection firstRun(String remoteid, boolean preselected) {
        FirstRunSection section = new FirstRunSection();
        section.remoteid = remoteid;
        section.title = remoteid;
        section.preselected = preselected;
        return section;
    }

    @Test
    public void aNewUsersChangesReachTheServer() {
        idle();
        User user = fm().user;
        // The uid is set before adding sections, so each change is tied to uid "42" when it is
        // uploaded.
        user.setUid("42");
        for (String remoteid : asList(TECH, SCIENCE, TRAVEL)) {
            user.addSection(section(remoteid), true, true, "test");
        }
        // Moves TECH to the end of the list; idle() lets the move finish before SCIENCE is
        // removed.
        user.moveSection(1, 3, false);
        idle();
        user.removeSection(user.findSection(SCIENCE));
        assertTrue(sync(user));
        // The server list has no cover stories, so the expected result is TRAVEL then TECH.
        assertEquals(asList(TRAVEL, TECH), rule.serverSections());
        user.setRateMeReply("later");
        assertTrue(sync(user));
        JsonObject state = rule.server.state("42");
        assertEquals("later", state.getAsJsonObject("data").get("rateMeReply").getAsString());
        // After the upload, the local revision must equal the one the server stored.
        assertEquals(state.get("revision").getAsInt(), user.userState.getRevision());
    }

    @Test
    public void aStateChangedOnTheServerComesBackThroughDownSync() {
        User user = rule.user(TECH);
        // Replacing the server's state makes it newer than the user's revision 1.
        rule.server.putState("42", stateWith(SCIENCE, TRAVEL));
        assertEquals(User.Message.SYNC_SUCCEEDED,
                await(user, () -> user.downSync(null), User.Message.SYNC_SUCCEEDED, User.Message.SYNC_FAILED)[0]);
        assertEquals(asList(COVER, SCIENCE, TRAVEL), remoteids(user));
        // Down sync takes the server's sections and its revision 2 and writes both to the
        // database.
        assertEquals(2, user.userState.getRevision());
        assertEquals(asList(COVER, SCIENCE, TRAVEL), remoteids(new User("42")));
    }

    @Test
    public void refreshFetchesEverySectionAndCachesItsItems() {
        User user = rule.user(TECH, SCIENCE);
        // Waiting first keeps the initial fetch from refilling the sections after they are
        // cleared.
        waitFor(() -> !fm().isUpdatingSections());
        user.clearAllSectionItems();
        user.refresh(false);
        // Cover stories and TECH are each expected to come back with two items.
        waitFor(() -> !fm().isUpdatingSections() && user.sections.get(0).items.size() == 2);
        assertEquals(2, user.sections.get(1).items.size());
        User loaded = new User("42");
        // The reloaded user reads cached items for its first section from the database instead of
        // fetching them.
        loaded.loadFirstUnloadedSection();
        assertEquals("tech.example.com", loaded.sections.get(0).items.get(0).sourceDomain);
    }

    @Test
    public void mutingAnAuthorHidesTheirItemsAndSyncs() {
        User user = rule.user(TECH);
        List<SectionFragment.UserBusMessage> posted = new ArrayList<>();
        // Subscribing before muting is what lets the single SOURCE_MUTED post be counted.
        user.sectionEventBus.events(SectionFragment.UserBusMessage.Type.SOURCE_MUTED).subscribe(posted::add);
        Section tech = user.sections.get(1);
        waitFor(() -> tech.items != null);
        FeedItem item = tech.items.get(0);
        assertFalse(user.isItemMuted(item));
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        // The mute uses the item's own userid and service, so isItemMuted matches this item
        // afterwards.
        author.authorID = item.userid;
        author.serviceName = item.service;
        user.muteAuthors(Collections.singletonList(author));
        assertTrue(user.isItemMuted(item));
        assertEquals(1, posted.size());
        assertTrue(sync(user));
        assertEquals(item.userid, rule.server.state("42").getAsJsonObject("data").getAsJsonArray("mutedAuthors")
                .get(0).getAsJsonObject().get("authorID").getAsString());
    }

    @Test
    public void theNotificationsSectionCountsUnreadNotifications() {
        User user = rule.user(TECH);
        // There is no notifications section until the user's own service account is linked.
        assertNull(user.getNotificationsSection());
        rule.server.addService("42", service("flipboard", "42", false));
        // A follow of uid 42 by uid 7 gives the user one unread notification.
        rule.server.follow("7", "flipboard", "42");
        fetchUserInfo(user);
        assertNotNull(user.getNotificationsSection());
        await(user, user::refreshUnreadNotifications, User.Message.UNREAD_NOTIFICATIONS_UPDATED);
        assertEquals(1, user.unreadNotificationCount);
    }

    @Test
    public void magazinesComeFromTheServerAndStay() {
        User user = rule.user(TECH);
        // One magazine is owned by uid 42, and another is owned by uid 7 with "42" as the third
        // argument; both are expected to come back for this user.
        String mine = rule.server.addMagazine("42", "Mine");
        String theirs = rule.server.addMagazine("7", "Theirs", "42");
        await(user, user::fetchMagazinesFromServer, User.Message.MAGAZINES_CHANGED);
        assertEquals(mine, user.getMagazines().get(0).remoteid);
        assertEquals(theirs, user.getMagazineByRemoteId(theirs).remoteid);
        User loaded = new User("42");
        // idle() lets the reloaded user finish loading its magazines before they are read.
        idle();
        List<String> loadedIds = new ArrayList<>();
        for (Magazine magazine : loaded.getAllMagazines()) {
            loadedIds.add(magazine.remoteid);
        }
        // The database keeps the user's own magazine first, then the other one.
        assertEquals(asList(mine, theirs), loadedIds);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boardsComeFromTheServerAndStay() {
        User user = rule.user(TECH);
        JsonObject board = new JsonObject();
        board.addProperty("remoteid", "board/1");
        rule.server.addBoard("42", board);
        // Slot 1 of BOARDS_CHANGED is the list of TocSection boards taken from the server.
        Object[] heard = await(user, user::fetchBoardsFromServer, User.Message.BOARDS_CHANGED);
        assertEquals("board/1", ((List<TocSection>) heard[1]).get(0).remoteid);
        User loaded = new User("42");
        // idle() lets the reloaded user read its boards from the database.
        idle();
        assertEquals("board/1", loaded.boards.get(0).remoteid);
    }

    @Test
    public void changesArePostedOnTheEventBus() {
        User user = rule.user(TECH);
        List<User.UserEvent> events = new ArrayList<>();
        // Only the two subscribed types are collected, in the order they are posted.
        user.eventBus.events(User.Message.SECTION_ADDED).subscribe(events::add);
        user.eventBus.events(User.Message.SECTION_REMOVED).subscribe(events::add);
        Section science = section(SCIENCE);
        user.addSection(science, true, false, "test");
        user.removeSection(science);
        assertEquals(2, events.size());
        assertSame(science, events.get(0).section);
        assertEquals(User.Message.SECTION_REMOVED, events.get(1).getType());
    }

    @Test
    public void smallQueries() {
        idle();
        assertFalse(fm().user.hasRealUid());
        // hasRemovedSection is static, so it reports removals across users, not just for one user.
        assertFalse(User.hasRemovedSection());
        User user = rule.user(TECH, SCIENCE);
        user.removeSection(user.findSection(SCIENCE));
        assertTrue(User.hasRemovedSection());
        // After the removal the user has cover stories and TECH, hence "2 sections", and no linked
        // accounts.
        assertEquals("User[uid=42: 2 sections, 0 accounts]", user.toString());
        assertFalse(User.isFlipboardDisabled());
    }
}
