/*
 * Robolectric tests of the rules behind the user's jobs: how setUid accepts a uid, when
 * requestStateSync uploads, how a rejected upload and applyServerState pick between local and
 * server state, and how isItemMuted walks an item's chain. reply() builds a successful server
 * reply with a given revision, unmodified flag and sections, so applyServerState can be fed one
 * case after another on the same user.
 */
package flipboard.service;

import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.remoteids;
import static flipboard.service.ServerRule.stateWith;
import static flipboard.service.ServerRule.sync;
import static flipboard.service.UserJobsTest.COVER;
import static flipboard.service.UserJobsTest.SCIENCE;
import static flipboard.service.UserJobsTest.TECH;
import static flipboard.service.UserJobsTest.TRAVEL;
import static flipboard.service.UserJobsTest.section;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.model.UserState;

/** The rules the user's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void setUidTakesOneRealUidOnce() {
        idle();
        User user = FlipboardManager.instance.user;
        // "0" is rejected as a uid.
        assertThrows(IllegalArgumentException.class, () -> user.setUid("0"));
        user.setUid("42");
        // Setting the same uid again is accepted, but any other uid throws afterwards and the
        // first one stays.
        user.setUid("42");
        assertThrows(IllegalArgumentException.class, () -> user.setUid("43"));
        assertEquals("42", user.uid);
    }

    @Test
    public void requestStateSyncUploadsOnlyAChangeOfARealUserWithSections() {
        idle();
        User user = FlipboardManager.instance.user;
        boolean[] applied = {false};
        // The changer is run even before the user has a uid (the assignment also returns true),
        // yet the call still returns false.
        assertFalse(user.requestStateSync(() -> applied[0] = true));
        assertTrue(applied[0]);
        user.setUid("42");
        // With a uid but no sections yet, a null changer does not lead to a sync.
        assertFalse(user.requestStateSync(null));
        // offline: the state waits in memory, with no upload scheduled
        ConnectivityManager connectivity = (ConnectivityManager) FlipboardManager.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        user.addSection(section(TECH), true, false, "test");
        // Offline, the change creates a pending state in memory, but no sync timer task is
        // scheduled.
        assertNotNull(user.pendingUserState);
        assertNull(user.syncTimerTask);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A changer that reports no change does not schedule a sync, even when online.
        assertFalse(user.requestStateSync(() -> false));
        assertNull(user.syncTimerTask);
        // Now the user has a uid, a section and a pending state, so a null changer is enough to
        // schedule the upload.
        assertTrue(user.requestStateSync(null));
        assertTrue(sync(user));
        assertEquals(asList(TECH), rule.serverSections());
    }

    @Test
    public void aRejectedUploadTakesTheServersState() {
        User user = rule.user(TECH);
        rule.server.putState("42", stateWith(SCIENCE));
        user.addSection(section(TRAVEL), true, false, "test");
        // The server already holds a newer state, so the upload is rejected; the user then takes
        // SCIENCE and revision 2, and the local TRAVEL is dropped.
        assertTrue(sync(user));
        assertEquals(asList(COVER, SCIENCE), remoteids(user));
        assertEquals(2, user.userState.getRevision());
    }

    @Test
    public void userInfoWithNoStateHereOrOnTheServerIsTaken() {
        idle();
        User user = FlipboardManager.instance.user;
        user.setUid("42");
        rule.server.addService("42", ServerRule.service("flipboard", "42", false));
        // With no state here or on the server, the fetched user info is taken, so the linked
        // own-service account is known afterwards.
        ServerRule.fetchUserInfo(user);
        assertFalse(user.hasNoFlipboardAccount());
    }

    @Test
    public void applyServerStateTakesOnlyANewerStateWithSections() {
        User user = rule.user(TECH);
        Section tech = user.sections.get(1);
        tech.tocSection.service = "facebook";
        tech.setPlaceHolder(true);
        UserState none = reply(1, false);
        none.state = null;
        // A reply with no state changes nothing, so the placeholder stays.
        user.applyServerState(none);
        assertTrue(tech.metaData.isPlaceHolder);
        // the same revision only turns placeholders whose service has an account now into sections
        user.updateServices(Collections.singletonList(UserJobsTest.userService("facebook", "f1")), null);
        // At the same revision 1, SCIENCE is not added, but TECH stops being a placeholder now
        // that its service has an account.
        user.applyServerState(reply(1, false, SCIENCE));
        assertFalse(tech.metaData.isPlaceHolder);
        // A newer revision with no sections is ignored, so both the sections and revision 1 stay.
        user.applyServerState(reply(2, false));
        assertEquals(asList(COVER, TECH), remoteids(user));
        assertEquals(1, user.userState.getRevision());
        // unmodified with a lower revision: only the revision is taken
        user.applyServerState(reply(0, true, SCIENCE));
        assertEquals(asList(COVER, TECH), remoteids(user));
        assertEquals(0, user.userState.getRevision());
        // A newer, modified state with sections replaces the list, so TECH is dropped and the
        // revision becomes 5.
        user.applyServerState(reply(5, false, SCIENCE));
        assertEquals(asList(COVER, SCIENCE), remoteids(user));
        assertEquals(5, user.userState.getRevision());
        // a newer state turns a placeholder whose service has an account into a section
        Section science = user.findSection(SCIENCE);
        science.tocSection.service = "facebook";
        science.setPlaceHolder(true);
        user.applyServerState(reply(6, false, SCIENCE));
        assertFalse(science.metaData.isPlaceHolder);
        // and a new section of a service that needs a sign-in the user has no account for becomes one
        UserState friends = reply(7, false, SCIENCE, "friends");
        // Index 1 is "friends", because reply adds the sections in the order given, after SCIENCE.
        friends.state.data.tocSections.get(1).service = "googleplus";
        user.applyServerState(friends);
        assertTrue(user.findSection("friends").metaData.isPlaceHolder);
    }

    static UserState reply(int revision, boolean unmodified, String... remoteids) {
        // The cast selects the constructor overload that takes a UserState, since a bare null
        // could match more than one; the state object is used right after, so it must be created
        // here.
        UserState reply = new UserState((UserState) null);
        reply.success = true;
        reply.state.revision = revision;
        reply.state.unmodified = unmodified;
        for (String remoteid : remoteids) {
            TocSection toc = new TocSection();
            toc.remoteid = remoteid;
            // Each TocSection is appended in argument order, with only its remote id set.
            reply.addSection(toc);
        }
        return reply;
    }

    @Test
    public void isItemMutedFollowsTheItemsChain() {
        idle();
        FeedItem post = item("post", "news.example.com");
        // The manager's user before rule.user mutes nothing.
        assertFalse(FlipboardManager.instance.user.isItemMuted(post));
        User user = rule.user(TECH);
        user.userState.state.data.mutedSourceDomains.add("bad.example.com");
        user.userState.state.data.hiddenURLs.add("https://hidden.example.com/1");
        assertFalse(user.isItemMuted(post));
        assertTrue(user.isItemMuted(item("post", "bad.example.com")));
        FeedItem share = item("post", null);
        share.refersTo = item("post", "bad.example.com");
        // A share with no own domain is muted through the item it refers to.
        assertTrue(user.isItemMuted(share));
        post.refersTo = share.refersTo;
        // An item with its own domain that is not muted stays visible, even when it refers to an
        // item from a muted domain.
        assertFalse(user.isItemMuted(post));
        FeedItem reflip = item("post", "news.example.com");
        reflip.original = item("post", null);
        reflip.original.sourceURL = "https://hidden.example.com/1";
        // A reflip is muted when its original's sourceURL is in hiddenURLs.
        assertTrue(user.isItemMuted(reflip));
        FeedItem status = item("status", "news.example.com");
        assertFalse(user.isItemMuted(status));
        // With status updates turned off, items of type "status" count as muted; commit writes the
        // preference before the next check.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_status_updates", false).commit();
        assertTrue(user.isItemMuted(status));
    }

    static FeedItem item(String type, String sourceDomain) {
        // Only type and sourceDomain are set; refersTo, original and sourceURL are left for each
        // case to fill in.
        FeedItem item = new FeedItem();
        item.type = type;
        item.sourceDomain = sourceDomain;
        return item;
    }
}
