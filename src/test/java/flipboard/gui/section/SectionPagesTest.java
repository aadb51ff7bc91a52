/*
 * Drives a SectionActivity opened on the daily/news section through Robolectric the way a person
 * would. It flips pages with synthetic touches, clicks action-bar buttons and taps views found by
 * their text. It then checks what the page shows, what the rule's server counted and which
 * activity was started. openNews runs before each test, so activity, flipView and section already
 * point at a loaded first page. The texts, tap, touch and started helpers turn the view tree and
 * started intents into strings for the assertions, and most actions are followed by idle so queued
 * work runs before the next check.
 */
package flipboard.gui.section;

import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.JsonExplorerActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.app.R;
import flipboard.flip.FlipView;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServerRule;
import org.robolectric.shadows.ShadowDialog;

/** A section's pages as a person uses them, on the stand-in's section daily/news. */
@RunWith(RobolectricTestRunner.class)
public class SectionPagesTest {

    /**
     * Sid of the section each test opens by default; it also shows as text on the first page,
     * which the first test checks.
     */
    static final String NEWS = "daily/news";

    /**
     * Gives the user whose sections are opened, and a server whose per-social-id counts the like
     * test reads.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Replaced on every call to open, so after a second open the helpers look at the newest
     * activity only.
     */
    SectionActivity activity;
    FlipView flipView;
    Section section;

    @Before
    public void openNews() {
        // The section model is taken before opening so later tests can watch its items list, even
        // by reference.
        section = rule.user(NEWS).findSection(NEWS);
        open(NEWS);
        // Without this wait the tests would read a page still showing the loading text, or a
        // section with no items.
        waitFor(() -> section.items != null && !section.items.isEmpty() && !texts(page()).contains("Loading…"));
    }

    void open(String sid) {
        // The activity finds its section through the "sid" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class).putExtra("sid", sid);
        // setup takes the activity through create, start and resume, so its views exist before
        // findViewById.
        activity = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        flipView = activity.findViewById(R.id.flip_view);
    }

    View page() {
        // The current view changes after each flip, so callers ask again rather than keep the
        // result.
        return flipView.getCurrentView();
    }

    /** The texts the view shows. */
    static List<String> texts(View view) {
        // Collects depth first in child order; a visible layout holding a visible TextView "A" and
        // a GONE TextView "B" gives ["A"].
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // For a view that is not a ViewGroup the loop runs zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // A group that is INVISIBLE or GONE adds none of its children's texts, so hidden
            // subtrees are skipped whole.
            if (view.getVisibility() == View.VISIBLE) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A finger on the flip view at a share of its height. */
    void touch(int action, float y) {
        // Down time and event time are the same instant.
        long now = SystemClock.uptimeMillis();
        // x is fixed at 100 px and y is a share of the height: 0.9 on a 1000 px view is 900 px.
        flipView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y * flipView.getHeight(), 0));
        // Runs what the flip view posted for this event before the next one is sent.
        idle();
    }

    void flipForward() {
        // A drag from 90% up to 10% of the height; the first test shows it moves the flip view to
        // item 1.
        touch(MotionEvent.ACTION_DOWN, 0.9f);
        touch(MotionEvent.ACTION_MOVE, 0.1f);
        touch(MotionEvent.ACTION_UP, 0.1f);
    }

    static View find(View view, int id) {
        // findViewById also matches the view itself, not only its descendants.
        return view.findViewById(id);
    }

    @Test
    public void theSectionOpensAsPagesThatFlip() {
        List<String> first = texts(page());
        assertTrue(first.toString(), first.contains(NEWS) && first.contains("City opens a new library") && first.contains("Sunrise over the bay"));
        flipForward();
        List<String> second = texts(page());
        assertTrue(second.toString(), second.contains("Heading to the city council meeting now.")
                && second.contains("Morning news podcast") && second.contains("Science"));
        // Items count from zero, so 1 is the second page.
        assertEquals(1, flipView.getCurrentItem());
        // Tapping the topic label starts a SectionActivity whose sid is topic/science.
        tap(page(), "Science");
        assertEquals("SectionActivity topic/science", started("sid"));
    }

    @Test
    public void likingAPostIsCountedOnTheServerAndShowsOnItsBar() {
        // The like button on the first page's action bar.
        View like = find(page(), R.id.item_action_card_like_button);
        like.performClick();
        idle();
        // The server counts likes under the item's social id oid/news-1, while the section knows
        // the item as daily/news-1.
        waitFor(() -> rule.server.count("oid/news-1", "like") == 1);
        waitFor(() -> texts(page()).contains("1 like"));
        // The likes screen pages the same likes, under the item's social id.
        assertEquals(1, FlapClient.getSocialPage("likes", null, true, section.findItemById("daily/news-1")).toBlocking().first().items.get(0).commentary.size());
        // A second click on the same button takes the like back, so the count returns to 0 and the
        // bar text goes.
        like.performClick();
        idle();
        waitFor(() -> rule.server.count("oid/news-1", "like") == 0);
        waitFor(() -> !texts(page()).contains("1 like"));
    }

    @Test
    public void pullingPastTheLastPageRefreshesTheSection() {
        flipForward();
        // Kept by reference so the refresh can be seen as a new list object.
        List<?> before = section.items;
        // The drag starts on the second page: a small move to 0.8 shows the pull hint, and a move
        // on to 0.1 turns it into the release hint.
        touch(MotionEvent.ACTION_DOWN, 0.9f);
        touch(MotionEvent.ACTION_MOVE, 0.8f);
        // Texts are read from the whole flip view, not only from the current page.
        assertTrue(texts(flipView).contains("Pull to refresh"));
        touch(MotionEvent.ACTION_MOVE, 0.1f);
        assertTrue(texts(flipView).contains("Release to refresh"));
        // Releasing after the release hint starts the refresh.
        touch(MotionEvent.ACTION_UP, 0.1f);
        // Only a new list object ends the wait; changing the old list in place would not.
        waitFor(() -> section.items != before);
        assertNotSame(before, section.items);
    }

    /** The activity the app started last, and its extra. */
    static String started(String extra) {
        // Each call takes one intent off the shadow's queue of started activities, so a second
        // call returns the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit intent gives its simple class name, with the regex removing everything up to
        // the last dot ("flipboard.activities.SectionActivity" becomes "SectionActivity"); other
        // intents give their action. A missing extra prints as "null".
        return intent.getComponent() != null ? intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra(extra)
                : intent.getAction() + " " + intent.getStringExtra(extra);
    }

    /** Taps the view of the sheet (or the page) that shows the text. */
    static void tap(View root, String text) {
        // Children are visited first and all of them, so every TextView in the subtree with that
        // text is clicked, not only the first.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tap(((ViewGroup) root).getChildAt(i), text);
        }
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View clicked = root;
            // The text itself often has no listener, so the click goes to the nearest ancestor
            // that has one.
            while (!clicked.hasOnClickListeners() && clicked.getParent() instanceof View) {
                clicked = (View) clicked.getParent();
            }
            clicked.performClick();
        }
        // Runs at every level of the recursion, so a single tap idles once per view visited.
        idle();
    }

    @Test
    public void theBarSharesThePost() {
        find(page(), R.id.item_action_card_share_button).performClick();
        idle();
        // The share button starts a chooser whose wrapped intent carries the post's URL as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://news.example.com/library", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTapOnTheBarShowsThePostsComments() {
        ((View) find(page(), R.id.item_action_card_like_button).getParent().getParent()).performClick();
        // Clicking the action bar's grandparent opens a dialog that shows the empty comments text.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No comments yet."));
    }

    @Test
    public void theOverflowMenuOffersTheActions() {
        // Set before the section is opened again, since the flag is read when the pages are built.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("use_item_action_overflow_menu", true).commit();
        open(NEWS);
        waitFor(() -> texts(page()).contains("City opens a new library"));
        // With the overflow menu on, the share button is GONE and its action moves into the sheet.
        assertEquals(View.GONE, find(page(), R.id.item_action_card_share_button).getVisibility());
        find(page(), R.id.item_action_card_more_button).performClick();
        idle();
        assertTrue(texts(activity.bottomSheet).containsAll(java.util.Arrays.asList("Flip", "Share", "Comments")));
        tap(activity.bottomSheet, "Share");
        // "x" is not an extra of the chooser, so the expected string ends in "null"; this only
        // checks that Share started a chooser.
        assertEquals(Intent.ACTION_CHOOSER + " null", started("x"));
    }

    @Test
    public void aPickedSectionOpensUnlessThisSectionLinksToIt() {
        SectionViewFragment fragment = (SectionViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.section_content);
        // The picker's request code comes from a Kotlin top-level function.
        int request = SectionViewPresenterKt.sectionPickerRequestCode();
        // The first test shows topic/science is linked from the news pages, and picking it starts
        // nothing.
        fragment.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("sid", "topic/science"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        fragment.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("sid", "topic/food"));
        assertEquals("SectionActivity topic/food", started("sid"));
    }

    @Test
    public void theDebugSheetPicksAPostsLayoutAndShowsItsJson() {
        // Set before the long click so the sheet offers the debug entries.
        FlipboardApplication.instance.isDebugBuild = true;
        // The title's parent is the post view whose layout is picked.
        PostItemView post = (PostItemView) find(page(), R.id.title).getParent();
        post.performLongClick();
        tap(activity.bottomSheet, "Pick layout");
        tap(activity.bottomSheet, "Image top");
        assertEquals(PostItemView.Layout.IMAGE_TOP, ((PostItemPhone) post.getItemLayout()).getLayout());
        post.performLongClick();
        tap(activity.bottomSheet, "JSON Explorer");
        // The explorer is asked for with the item's id in the feedItemId extra.
        assertEquals("JsonExplorerActivity daily/news-1", started("feedItemId"));
        // Robolectric does not launch started activities, so the explorer is built here with the
        // same extras.
        JsonExplorerActivity json = Robolectric.buildActivity(JsonExplorerActivity.class, new Intent()
                .putExtra("sectionId", NEWS).putExtra("feedItemId", "daily/news-1")).setup().get();
        // The first visible text is the item's JSON.
        assertTrue(texts(json.getWindow().getDecorView()).get(0).contains("\"title\":\"City opens a new library\""));
    }

    @Test
    public void aProfilesFollowerCountOpensItsFollowers() {
        // feedType "profile" and userid "7" make the page show a follower count; adding it as a
        // temporary section lets open find it by sid.
        Section profile = new Section("profile/7", "Ann", null, null, false);
        profile.tocSection.feedType = "profile";
        profile.tocSection.userid = "7";
        FlipboardManager.instance.user.addTempSection(profile);
        open("profile/7");
        tap(page(), "Followers");
        // The followers sid is built from the profile's userid, 7.
        assertEquals("SectionActivity followers/7", started("sid"));
    }

    @Test
    public void anItemsCaptionShowsAboveIt() {
        flipForward();
        // A caption and its author are shown with the item on the second page.
        assertTrue(texts(page()).containsAll(java.util.Arrays.asList("Our pick from the council", "The editors")));
    }

    @Test
    public void aFranchisePageFindsItsGroupItem() {
        Bundle extras = new Bundle();
        extras.putString("franchiseGroupItemSectionId", NEWS);
        extras.putString("franchiseGroupItemId", "daily/news-2");
        extras.putInt("pageInFranchise", 2);
        // The bundle names the item's section and id; no total page count is given, so
        // totalPagesInFranchise stays 0.
        GroupFranchiseMeta meta = GroupFranchiseMeta.fromBundle(extras);
        assertSame(section.findItemById("daily/news-2"), meta.item);
        assertEquals(2, meta.pageInFranchise);
        assertEquals(0, meta.totalPagesInFranchise);
        extras.putString("franchiseGroupItemId", "daily/news-9");
        // An id the section does not hold gives no meta at all.
        assertNull(GroupFranchiseMeta.fromBundle(extras));
    }

    /**
     * A tablet in portrait, 600 by 960 dp.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletAFullBleedPostsPictureIsSizedFromTheItemWithTheTitleOverIt() {
        View image = find(page(), R.id.image), title = find(page(), R.id.title);
        // The picture must be more than half as tall as it is wide.
        assertTrue(image.getHeight() + " of " + image.getWidth(), image.getHeight() > image.getWidth() / 2);
        // The title must lie within the picture's height and have a height of its own.
        assertTrue(title.getTop() + " " + title.getHeight(), title.getTop() > 0 && title.getBottom() < image.getHeight() && title.getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletAPostThatCantBeSharedShowsNoShareButton() {
        open("topic/technology");
        waitFor(() -> texts(page()).contains("Technology story 1"));
        // The first page of this section is expected to show its share view GONE.
        assertEquals(View.GONE, find(page(), R.id.share).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void onATabletARoundUpPageShowsSimilarStoriesThatOpen() {
        // Set before opening, as the round-up section is only added for this test.
        FlipboardManager.instance.internalBuild = true;
        FlipboardManager.instance.user.addTempSection(new Section("daily/roundup", "Round-up", null, null, false));
        open("daily/roundup");
        waitFor(() -> texts(page()).contains("Similar stories"));
        // The bullet character joins an author's name and the text.
        assertTrue(texts(page()).toString(), texts(page()).containsAll(java.util.Arrays.asList("Rivers rise after the storm",
                "Lee Park \u2022 Roads near the river are closed.", "Flood maps for the valley", "maps.example.org", "The Daily")));
        tap(page(), "How the dam held");
        Intent story = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping a similar story starts an intent whose data is the story's URL.
        assertEquals("https://news.example.com/dam", story.getDataString());
    }
}
