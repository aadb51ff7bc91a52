/*
 * Robolectric tests that run service jobs of FlipboardManager, its Flap client and the user
 * against the server held by ServerRule, then check what reached that server or the user. Each
 * test gets a new ServerRule through the @Rule field, and rule.user(...) gives a signed-in user
 * whose records the server keeps under uid "42". Messages the manager sends to an observer are
 * collected by Heard, and next() blocks through waitFor until one has arrived, so asynchronous
 * replies can be asserted in the order they came. State changes are pushed with sync(user) and
 * read back as JSON from rule.server.state(...).
 */
package flipboard.service;

import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.remoteids;
import static flipboard.service.ServerRule.sync;
import static flipboard.service.ServerRule.waitFor;
import static flipboard.service.UserJobsTest.COVER;
import static flipboard.service.UserJobsTest.SCIENCE;
import static flipboard.service.UserJobsTest.TECH;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.util.AccountHelper;

/** The service jobs: the manager's pieces, the Google helper, the changers, default sections and hints. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Each test gets a new rule, so server data, the manager and its user are rebuilt for every
     * test method.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Reads the static field on each call rather than caching it, so a test always sees the
     * manager that is current at that moment.
     */
    static FlipboardManager fm() {
        return FlipboardManager.instance;
    }

    /** An observer of the manager's messages that keeps the first message and its text. */
    static class Heard<M> implements flipboard.toolbox.Observer<FlipboardManager, M, String> {
        /**
         * Unbounded and thread-safe, so every update is kept in arrival order whichever thread
         * calls it, while next() reads on the test thread.
         */
        final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();

        @Override
        public void update(FlipboardManager fm, M message, String text) {
            // Each entry is a two-slot array: slot 0 is the message enum and slot 1 is the text;
            // the tests index it that way.
            heard.add(new Object[]{message, text});
        }

        /**
         * Waits until at least one update has arrived, then removes the oldest, so the poll cannot
         * return null here; two calls consume two separate updates, as in the login test, which
         * reads the failed-login text first and SUCCEEDED second.
         */
        Object[] next() {
            waitFor(() -> !heard.isEmpty());
            return heard.poll();
        }
    }

    @Test
    public void theUpdatedProfileReachesTheServerAndTheCaller() {
        User user = rule.user(TECH);
        Heard<FlipboardManager.UpdateAccountMessage> observer = new Heard<>();
        // The request is an inner class of the manager's Flap instance, so it is created through
        // that instance and is bound to this user.
        Flap.UpdateAccountRequest request = fm().getFlap().new UpdateAccountRequest(user);
        // The observer passed on submit is the Heard wrapped in an AccountUpdateObserver, which is
        // how SUCCEEDED reaches observer.next().
        request.observer = new FlipboardManager.AccountUpdateObserver(fm(), observer);
        request.name = "Ann";
        request.screenname = "ann";
        request.submit();
        assertEquals(FlipboardManager.UpdateAccountMessage.SUCCEEDED, observer.next()[0]);
        // The new screen name must be stored in the server's record for uid "42", which is the uid
        // rule.user gives.
        assertEquals("ann", rule.server.user("42").get("screenname").getAsString());
    }

    @Test
    public void aLoginReportsSuccessAfterTheFirstSync() {
        // connect creates the account on the server and blocks for its UserInfo, whose userid is
        // used as the uid below.
        UserInfo created = FlapClient.getClient().connect("ann@example.com", "Ann", "secret", null, null, null).toBlocking().single();
        // The server state is seeded before logging in so that the first sync after login brings
        // SCIENCE down to the user.
        rule.server.putState(String.valueOf(created.userid), ServerRule.stateWith(SCIENCE));
        Heard<FlipboardManager.LoginMessage> observer = new Heard<>();
        fm().login("ann@example.com", "wrong", observer);
        // A wrong password is reported through the text slot, which must equal the localized
        // wrong-credentials string.
        assertEquals(fm().appContext.getString(R.string.login_wrong_credentials), observer.next()[1]);
        fm().login("ann@example.com", "secret", observer);
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, observer.next()[0]);
        assertEquals(String.valueOf(created.userid), fm().user.uid);
        // Cover stories come first, followed by the section taken from the server state.
        assertEquals(asList(COVER, SCIENCE), remoteids(fm().user));
    }

    @Test
    public void trendingSearchesFollowTheServersFile() {
        // The query list includes "sci" twice, and after the timer tick the trending list is
        // expected to hold it once, followed by "tech".
        rule.user(TECH);
        for (String query : asList("sci", "tech", "sci")) {
            FlapClient.getClient().sectionSearch(query, null).toBlocking().single();
        }
        // The timer tick starts the reload of trending searches; waitFor is used because that
        // reload finishes asynchronously.
        fm().onTimerTick();
        waitFor(() -> asList("sci", "tech").equals(fm().trendingSearches));
    }

    @Test
    public void googleSignInAndSmartLock() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The lambda throws, so the test fails if the helper ever invokes this callback during
        // setup or the calls below.
        GoogleApiHelper helper = new GoogleApiHelper(activity, () -> {
            throw new AssertionError("Play services are there");
        });
        assertTrue(helper.showCredentialHint(activity, true));
        helper.accessToken = "token";
        // Signing out must clear the stored access token.
        helper.signOut(activity);
        assertNull(helper.accessToken);

        Credential credential = new Credential("ann@example.com", "Ann", "secret", asList(new IdToken("google", "jwt")));
        // The credential travels in the intent under the extra key, and extractCredential is
        // expected to copy the IdToken value ("jwt") into idToken.
        AccountHelper.UserCredential extracted = GoogleApiHelper.extractCredential(new Intent().putExtra("com.google.android.gms.credentials.Credential", credential));
        assertEquals("jwt", extracted.idToken);
        List<Object> results = new ArrayList<>();
        GoogleApiHelper.CredentialResultCallback callback = new GoogleApiHelper.CredentialResultCallback() {
            @Override
            public void onCredentialRetrieved(AccountHelper.UserCredential cred) {
                results.add(cred.password);
            }

            @Override
            public void onCredentialUnavailable() {
                results.add("unavailable");
            }
        };
        // A SUCCESS result with a credential goes to onCredentialRetrieved, which records its
        // password "secret".
        new CredentialRequestCallback(helper, callback, activity).onResult(new CredentialRequestResult(new Status(Status.SUCCESS, null), credential));
        // A RESOLUTION_REQUIRED result with no credential ends in onCredentialUnavailable for this
        // activity.
        new CredentialRequestCallback(helper, callback, activity).onResult(new CredentialRequestResult(new Status(Status.RESOLUTION_REQUIRED, null), null));
        // The save callback hands its boolean to results::add, and for a SUCCESS status the
        // expected value is false.
        new SaveRequestCallback(helper, results::add, activity).onResult(new Status(Status.SUCCESS, null));
        assertEquals(asList("secret", "unavailable", false), results);
    }

    @Test
    public void eachChangersChangeReachesTheServer() {
        User user = rule.user(TECH, SCIENCE);
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorID = "501";
        author.serviceName = "rss";
        // An author is muted first, so UnmuteAuthorsChanger below has something to remove and
        // mutedAuthors ends up empty on the server.
        user.muteAuthors(Collections.singletonList(author));
        List<SectionFragment.UserBusMessage> posted = new ArrayList<>();
        user.sectionEventBus.events(SectionFragment.UserBusMessage.Type.ITEM_HIDDEN).subscribe(posted::add);
        user.sectionEventBus.events(SectionFragment.UserBusMessage.Type.SOURCE_MUTED).subscribe(posted::add);
        // Changers are applied in order: a.example is muted and then unmuted while b.example
        // stays, so the server ends up with only ["b.example"] as muted domains.
        User.StateChanger[] changers = {
                new HiddenUrlChanger(user, "https://a.example/1", new FeedItem()),
                new MuteSourceDomainChanger(user, "a.example"),
                new MuteSourceDomainChanger(user, "b.example"),
                new UnmuteSourceDomainsChanger(user, asList("a.example")),
                new UnmuteAuthorsChanger(user, asList(author)),
                new ProminenceOverrideChanger(user, "high"),
                new BugReportEmailsChanger(user, asList("dev@example.com")),
                new CompanyFollowPromptChanger(user, "Acme")};
        for (User.StateChanger changer : changers) {
            // Every changer here must report a change, which means each one asked for a state
            // sync.
            assertTrue(user.requestStateSync(changer));
        }
        // The test expects exactly two posts across both subscribed types from the changers and
        // this notifier run.
        new SourceMutedNotifier(user).run();
        assertEquals(2, posted.size());
        // sync pushes the pending state, and the JSON under "data" on the server is then checked
        // one field at a time.
        assertTrue(sync(user));
        JsonObject data = rule.server.state("42").getAsJsonObject("data");
        assertEquals("[\"https://a.example/1\"]", data.get("hiddenURLs").toString());
        assertEquals("[\"b.example\"]", data.get("mutedSourceDomains").toString());
        assertEquals(0, data.getAsJsonArray("mutedAuthors").size());
        assertEquals("high", data.get("prominenceOverrideType").getAsString());
        assertEquals("[\"dev@example.com\"]", data.get("emailAddressesForBugReporting").toString());
        assertEquals("[\"Acme\"]", data.get("flipboardCompanyFollowPromptBlacklist").toString());
        // Removing all sections still keeps cover stories, matching removeSection refusing to
        // remove them elsewhere.
        user.requestStateSync(new RemoveAllSectionsChanger(user));
        assertEquals(asList(COVER), remoteids(user));
    }

    @Test
    public void theLanguagesDefaultSectionsAreAdded() {
        User user = rule.user(SCIENCE);
        // Each response goes through ResponseCodeChecker, then DefaultSectionsMapper turns it into
        // sections and DefaultSectionsSubscriber adds them to the user.
        FlapClient.loadStaticFile("firstLaunchFeedDirect.json", null, null)
                .doOnNext(new ResponseCodeChecker(user))
                .map(new DefaultSectionsMapper(user))
                .subscribe(new DefaultSectionsSubscriber(user));
        // Asserted right after subscribe, so the chain must have applied its sections by the time
        // subscribe returns; TECH is appended after the existing SCIENCE.
        assertEquals(asList(COVER, SCIENCE, TECH), remoteids(user));
        // Not changed since: a 304, which adds nothing.
        String etag = FlapClient.loadStaticFile("firstLaunchFeedDirect.json", null, null).toBlocking().single().headers().get("ETag");
        // Passing the ETag from the previous load gets a 304, which must leave the sections as
        // they are.
        FlapClient.loadStaticFile("firstLaunchFeedDirect.json", etag, null)
                .doOnNext(new ResponseCodeChecker(user))
                .map(new DefaultSectionsMapper(user))
                .subscribe(new DefaultSectionsSubscriber(user));
        // Three sections: cover stories, SCIENCE and TECH.
        assertEquals(3, user.sections.size());
    }

    @Test
    public void sectionsRefreshWarmUpAndAPendingStateIsRetried() {
        User user = rule.user(TECH, SCIENCE);
        Section tech = user.sections.get(1);
        // Waiting for the initial fetch to end ensures the refresher below is the only source of
        // section messages.
        waitFor(() -> tech.items != null && !fm().isUpdatingSections());
        List<Object> heard = new ArrayList<>();
        tech.addObserver((section, message, arg) -> heard.add(message));
        new SectionRefresher(user, tech).run();
        // A single refresh must post exactly one ITEMS_CHANGED message and nothing else.
        assertEquals(asList(Section.Message.ITEMS_CHANGED), heard);
        tech.resetItems();
        assertNull(tech.items);
        // A user loaded from the database has the cached items of its sections read ahead.
        User loaded = new User(user.uid);
        // Index 2 is SCIENCE (after cover stories and TECH), whose cached items are expected to be
        // read ahead as two entries.
        waitFor(() -> loaded.sections.get(2).loadedItems != null);
        assertEquals(2, loaded.sections.get(2).loadedItems.size());

        // The removal leaves a pending state, which PendingStateRetry must upload.
        user.removeSection(tech);
        new PendingStateRetry(user).run();
        // The server's section list does not include cover stories, so only SCIENCE remains.
        waitFor(() -> rule.serverSections().equals(asList(SCIENCE)));
        // A successful upload clears the pending state.
        assertNull(user.pendingUserState);
    }

    @Test
    public void theFlipHintShowsOnceEnoughArticlesWereOpened() {
        rule.user(TECH);
        HintManager hints = HintManager.getInstance();
        // Resetting first means earlier hint marks or counts cannot decide the first assertion.
        hints.resetHints();
        assertFalse(hints.shouldShowFlipHint());
        // A count of 5 opened articles is enough to make the flip hint due.
        fm().sharedPreferences.edit().putInt("happy_user_key_detail_views_since_last_crash", 5).apply();
        assertTrue(hints.shouldShowFlipHint());
        // Once the flip hint is marked shown, it is not shown again.
        hints.markHintShown("hint_item_flips");
        assertFalse(hints.shouldShowFlipHint());
    }
}
