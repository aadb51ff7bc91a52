/*
 * Robolectric tests of the section screen, a SectionFragment inside FeedActivity, run against
 * ServerRule's sections. Before each test a user following NEWS is signed in. open() builds the
 * activity with a sid and extras, finds the fragment, and waits until the current page no longer
 * shows "Loading…". The tests read the current page's texts and tap the scrubber or dialog buttons
 * by their text. They send section, audio and ad messages straight to the observers, and read the
 * server's state for invites, magazines and contributors. Each call to open() replaces the
 * controller, activity and fragment fields, and the invite test calls it three times.
 */
package flipboard.gui.section;

import static flipboard.gui.section.SectionPagesTest.started;
import static flipboard.gui.section.SectionPagesTest.tap;
import static flipboard.gui.section.SectionPagesTest.texts;
import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import flipboard.activities.FeedActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.UserService;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.HiddenUrlChanger;
import flipboard.service.Section;
import flipboard.service.ServerRule;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;

/** The section screen (SectionFragment in FeedActivity) on the stand-in's sections, as a person uses it. */
@RunWith(RobolectricTestRunner.class)
public class SectionFragmentTest {

    static final String NEWS = "daily/news";
    /**
     * The invite as JSON: magazine/1, titled Trips, from Ann. Tests swap its remoteid with replace
     * to make an invite for magazine/9.
     */
    static final String INVITE = "{\"remoteid\":\"magazine/1\",\"title\":\"Trips\",\"authorDisplayName\":\"Ann\"}";

    @Rule
    public ServerRule rule = new ServerRule();

    User user;
    ActivityController<FeedActivity> controller;
    FeedActivity activity;
    SectionFragment fragment;

    @Before
    public void signIn() {
        // The user follows only NEWS at the start.
        user = rule.user(NEWS);
    }

    /** Opens the section's screen, with the extras (key, value, ...), and waits for its pages. */
    void open(String sid, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class).putExtra("sid", sid);
        // The extras are read as key/value pairs; an odd count throws on the last index.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start and resume, so the fragment exists when it is looked up.
        controller = Robolectric.buildActivity(FeedActivity.class, intent).setup();
        activity = controller.get();
        fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.section_content);
        // The page's texts are read on each poll, because a page that is still loading shows
        // "Loading…".
        waitFor(() -> !texts(page()).contains("Loading…"));
    }

    View page() {
        // The page shown now; it changes after a flip or a rebuild.
        return fragment.flipViews.getCurrentView();
    }

    void accountOfTheAppsOwn() {
        UserService service = new UserService();
        service.service = "flipboard";
        service.userid = "42";
        // Gives the user an account under the "flipboard" service with uid 42. An invite test that
        // skips this is asked to sign up instead.
        user.updateServices(Collections.singletonList(service), null);
    }

    /** A drag on the pages from and to a share of their height. */
    void drag(float from, float to) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // y is a share of the pages' height: with pages 1000 px high, drag(0.9f, 0.1f) presses
            // at 900 and lifts at 100. x stays at 100.
            float y = (action == MotionEvent.ACTION_DOWN ? from : to) * fragment.flipViews.getHeight();
            fragment.flipViews.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        }
        // Lets the flip settle before the test checks the page.
        idle();
    }

    static FeedItem item(String type, String title) {
        FeedItem item = new FeedItem();
        item.type = type;
        // The id and the plain text both equal the title, so the item can be found and shown by
        // it.
        item.id = title;
        item.title = title;
        item.plainText = title;
        return item;
    }

    @Test
    public void theSectionOpensAsPagesAndTheScrubberJumpsToTheLastAndTheFirst() {
        open(NEWS);
        assertTrue(texts(page()).containsAll(asList("City opens a new library", "Sunrise over the bay")));
        // "1 of 2" shows that the section makes two pages.
        assertTrue(texts(fragment.scrubber).contains("1 of 2"));
        tap(fragment.scrubber, "Last");
        assertTrue(texts(page()).contains("Morning news podcast"));
        assertTrue(texts(fragment.scrubber).contains("2 of 2"));
        tap(fragment.scrubber, "First");
        assertTrue(texts(page()).contains("City opens a new library"));
        assertTrue(texts(fragment.scrubber).contains("1 of 2"));
    }

    @Test
    public void aPartnersEmptySectionEndsLoadingWithItsBanner() {
        Section partner = new Section("daily/partner", "Partner news", null, null, false);
        // A partner id on the section's metadata makes its empty page show the partner's banner.
        partner.metaData.partnerId = "nytimes";
        user.addTempSection(partner);
        open("daily/partner");
        assertTrue(texts(page()).contains("Partner news comes to you from our partner."));
    }

    @Test
    public void aHiddenItemLeavesThePagesAndTurningTheScreenBuildsThemAgain() {
        open(NEWS);
        FeedItem library = fragment.section.findItemById("daily/news-1");
        // Hiding the item's source URL through a state sync takes it off the pages.
        user.requestStateSync(new HiddenUrlChanger(user, library.sourceURL, library));
        idle();
        assertFalse(texts(page()).contains("City opens a new library"));
        View before = page();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rebuilds the screen, so a new page view appears that still
        // holds the remaining item.
        controller.configurationChange(landscape);
        idle();
        assertNotSame(before, page());
        assertTrue(texts(page()).contains("Sunrise over the bay"));
    }

    @Test
    public void backOnTheScreenThePagesShowTheirItemsAsTheyAreNow() {
        open(NEWS);
        // Only the item in the section's model is changed; the pause and resume make the page show
        // the new title.
        fragment.section.findItemById("daily/news-2").title = "Sunset over the bay";
        controller.pause().resume();
        assertTrue(texts(page()).contains("Sunset over the bay"));
    }

    @Test
    public void aSignedInUserAcceptsAnInviteAndFollowsTheMagazine() {
        accountOfTheAppsOwn();
        rule.server.addMagazine("7", "Trips");
        open("magazine/1", "extra_invite", INVITE);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ann invited you to contribute to Trips"));
        // Accepting shows a confirmation, and the server's state for uid 42 then lists magazine/1.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Accept");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You can now add to Trips."));
        assertTrue(rule.server.state("42").toString().contains("\"remoteid\":\"magazine/1\""));
        // Accepted during the first launch, the invite gives the user the default sections too.
        assertTrue(user.findSection("topic/science") != null && !FlipboardManager.instance.isFirstLaunch());
        // The magazine has nothing to show yet: the dialog opens it.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open magazine");
        // "Open magazine" starts the section screen for magazine/1.
        assertEquals("SectionActivity magazine/1", started("sid"));
    }

    @Test
    public void anInviteAsksForAnAccountOfTheAppsOwnOrAUserFirstAndTellsAFailure() {
        // There is no accountOfTheAppsOwn call here, so the dialog asks the user to create an
        // account.
        rule.server.addMagazine("7", "Trips");
        open("magazine/1", "extra_invite", INVITE);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Create an account to contribute to Trips."));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign up");
        // Sign-up is started for a result, and it carries the invite.
        Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(INVITE, signUp.getStringExtra("extra_invite"));
        // Sign-up hands the invite back: it is accepted.
        shadowOf(activity).receiveResult(signUp, -1, new Intent().putExtra("extra_invite", INVITE));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You can now add to Trips."));
        assertTrue(rule.server.state("42").toString().contains("\"remoteid\":\"magazine/1\""));

        // A magazine the server does not have.
        open("magazine/9", "extra_invite", INVITE.replace("magazine/1", "magazine/9"));
        // The sign-up result arrives as before, but accepting fails, so the dialog reports the
        // failure.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign up");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1,
                new Intent().putExtra("extra_invite", INVITE.replace("magazine/1", "magazine/9")));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Could not accept invitation"));

        user.uid = "0"; // a new user: no uid yet
        // With uid "0" the screen shows no dialog: it starts an activity asked to show the invite
        // dialog, then finishes.
        open("magazine/1", "extra_invite", INVITE);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(launch.getBooleanExtra("extra_show_invite_dialog", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastPageFlippedToMarksTheNotificationsRead() {
        user.findSection(NEWS).isNotificationSection = true;
        user.unreadNotificationCount = 3;
        open(NEWS);
        // Dragging up from 0.9 to 0.1 flips to the last page, the second, and that marks the
        // notifications read.
        drag(0.9f, 0.1f);
        assertEquals(0, user.unreadNotificationCount);
        user.unreadNotificationCount = 3;
        // After a reset to 3, flipping back to the first page leaves the count at 3, so only
        // reaching the last page clears it.
        drag(0.1f, 0.9f);
        assertEquals(0, fragment.flipViews.getCurrentViewIndex());
        assertEquals(3, user.unreadNotificationCount);
    }

    @Test
    public void theOwnerResetsAMagazinesCoverAndThePagesFetchAgain() {
        rule.server.addMagazine("42", "Trips");
        // The magazines are fetched before open(), so the screen knows the user owns magazine/1.
        user.fetchMagazinesFromServer();
        waitFor(() -> user.magazines != null && !user.magazines.isEmpty());
        open("magazine/1");
        int[] fetches = {0};
        // Counts END_UPDATE messages; one after the menu tap shows that the pages were fetched
        // again.
        fragment.section.addObserver((s, message, arg) -> fetches[0] += message == Section.Message.END_UPDATE ? 1 : 0);
        // clickMenuItem returns true when the screen handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_magazine));
        waitFor(() -> fetches[0] == 1);
    }

    @Test
    public void anAudioItemBuffersThenPlaysOnItsPage() {
        // The media lasts 60000 ms and takes 500 ms to prepare, so one second of looper time moves
        // the label from "Buffering…" to "Playing".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://news.example.com/podcast.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 500));
        open(NEWS);
        tap(fragment.scrubber, "Last");
        tap(page(), "Play");
        assertTrue(texts(page()).contains("Buffering…"));
        // While audio plays, the volume keys control the music stream; after the pause they go
        // back to the default.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(page()).contains("Playing"));
        tap(page(), "Playing");
        assertTrue(texts(page()).contains("Play"));
        assertEquals(AudioManager.USE_DEFAULT_STREAM_TYPE, activity.getVolumeControlStream());
    }

    @Test
    public void eachAudioMessageShowsItsStateAndAnErrorIsToldOnlineAndOffline() {
        // Here the preparation takes 5000 ms, and the labels are driven by the messages sent in
        // the loop below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://news.example.com/podcast.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        open(NEWS);
        tap(fragment.scrubber, "Last");
        FLAudioManager audio = FlipboardManager.instance.audioManager;
        audio.play(fragment.section.findItemById("daily/news-4"));
        // Each row holds a message, its argument and the label the page should show after it.
        Object[][] messages = {{FLAudioManager.AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null, "Play"},
                {FLAudioManager.AudioMessage.PLAYERSTATE_CHANGED, FLMediaPlayer.PlayerState.PREPARED, "Buffering…"},
                {FLAudioManager.AudioMessage.PLAYERSTATE_CHANGED, FLMediaPlayer.PlayerState.STARTED, "Playing"},
                {FLAudioManager.AudioMessage.PLAYERSTATE_CHANGED, FLMediaPlayer.PlayerState.COMPLETED, "Play"},
                {FLAudioManager.AudioMessage.SONG_CHANGED, null, "Buffering…"},
                {FLAudioManager.AudioMessage.AUDIO_BECAME_ACTIVE, null, "Buffering…"},
                {FLAudioManager.AudioMessage.PLAYER_ERROR, null, "Play"}};
        for (Object[] message : messages) {
            audio.notifyObservers((FLAudioManager.AudioMessage) message[0], message[1]);
            idle();
            assertTrue(message[0] + " " + texts(page()), texts(page()).contains(message[2]));
        }
        // The PLAYER_ERROR at the end of the loop, while online, gives this toast.
        assertEquals("This audio could not be played.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, and the same error then gives the
        // offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        audio.notifyObservers(FLAudioManager.AudioMessage.PLAYER_ERROR, null);
        assertEquals("Audio can't play while you are offline.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void theDebugSheetShowsAnItemsJsonAndRemovesThePost() {
        // A debug build makes a long press on a post open the debug sheet.
        FlipboardApplication.instance.isDebugBuild = true;
        open(NEWS);
        // The post is taken as the parent of the page's title view.
        View post = (View) page().findViewById(R.id.title).getParent();
        post.performLongClick();
        tap(activity.bottomSheet, "JSON Explorer");
        assertEquals("JsonExplorerActivity daily/news-1", started("feedItemId"));
        post.performLongClick();
        tap(activity.bottomSheet, "Remove current post");
        assertFalse(texts(page()).contains("City opens a new library"));
    }

    @Test
    public void adsArePlacedUnlessTheirItemIsHiddenAndAPromotedVideoWithoutAPosterAtOnce() {
        open(NEWS);
        Ad ad = new Ad();
        ad.ad_type = "native";
        ad.item = item("status", "Try our new app");
        // A received ad becomes the first item of the second group.
        fragment.adManager.notifyObservers(FLAdManager.Message.AD_RECEIVED, ad);
        idle();
        assertSame(ad.item, fragment.groups.get(1).items.get(0));

        Ad hidden = new Ad();
        hidden.ad_type = "native";
        hidden.item = item("status", "Hidden ad");
        hidden.item.sourceURL = "https://ads.example.com/hidden";
        // The hidden URL is synced before the ad arrives, so that ad is not placed. The video ad
        // has no poster image and is placed anyway.
        user.requestStateSync(new HiddenUrlChanger(user, hidden.item.sourceURL, hidden.item));
        fragment.adManager.notifyObservers(FLAdManager.Message.AD_RECEIVED, hidden);
        Ad video = new Ad();
        video.ad_type = "native";
        video.item = item("promotedVideo", "A video ad");
        video.item.videoURL = "https://ads.example.com/video.mp4";
        fragment.adManager.notifyObservers(FLAdManager.Message.AD_RECEIVED, video);
        idle();
        assertFalse(fragment.items.contains(hidden.item));
        assertTrue(fragment.items.contains(video.item));
    }

    void stopContributing() {
        // In a magazine the user contributes to, this menu item asks whether to stop contributing.
        shadowOf(activity).clickMenuItem(R.id.menu_magazine);
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You will no longer add to Trips."));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop contributing");
    }

    @Test
    public void aContributorStopsContributingOrIsToldItFailed() {
        // A magazine that user 42 contributes to, fetched so the screen shows it as theirs to
        // contribute to.
        rule.server.addMagazine("7", "Trips", "42");
        user.fetchMagazinesFromServer();
        waitFor(() -> user.contributorMagazines != null && !user.contributorMagazines.isEmpty());
        open("magazine/1");
        // The list from before stopping is kept, so that it can be restored later as out-of-date
        // state.
        List<flipboard.model.Magazine> contributing = user.contributorMagazines;
        int[] fetches = {0};
        fragment.section.addObserver((s, message, arg) -> fetches[0] += message == Section.Message.END_UPDATE ? 1 : 0);
        stopContributing();
        // The magazine is public: the user still sees it, fetched again, and no longer contributes to it.
        waitFor(() -> fetches[0] == 1 && user.contributorMagazines.isEmpty());
        // Asked again from a list of magazines not up to date, the server refuses.
        user.contributorMagazines = contributing;
        stopContributing();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
