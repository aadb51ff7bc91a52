/*
 * Opens SocialInfoFragment inside GenericFragmentActivity for an item of the technology section,
 * after seeding likes and flips through the rule's server. Before each test the user subscribes to
 * the section and waits for its first fetch to end. open() then clears the items and fetches
 * again, so the item carries the social data seeded since, and starts the activity from
 * createIntent. The tests cover rows, taps, paging, a missing item and an unsupported type.
 */
package flipboard.activities;

import static flipboard.StartApp.find;
import static flipboard.service.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServerRule;

/** An item's likes and shares, in GenericFragmentActivity as SocialInfoFragment.createIntent opens it. */
@RunWith(RobolectricTestRunner.class)
public class SocialInfoFragmentTest {

    static final String TECH = "topic/technology", ITEM = "topic/technology-1";

    @Rule
    public ServerRule rule = new ServerRule();
    Section section;

    @Before
    public void subscribe() {
        section = rule.user(TECH).findSection(TECH);
        // Waits until items have arrived and no fetch is still running, so the refetch in open()
        // does not overlap it.
        waitFor(() -> section.items != null && !section.inProgress.get());
    }

    /** The social screen of the technology section's first item, as the user's app fetches it now. */
    GenericFragmentActivity open(String type) {
        // Clearing items means the wait below passes only once the new fetch has completed.
        section.items = null;
        FlipboardManager.fetchSections(Collections.singletonList(section));
        waitFor(() -> section.items != null);
        FeedItem item = section.findItemById(ITEM);
        Intent intent = SocialInfoFragment.createIntent(RuntimeEnvironment.getApplication(), type, section, item);
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        // Idling lets the fragment's first page load before the test makes assertions.
        ServerRule.idle();
        return activity;
    }

    /** The user flips the item's page into a new magazine of theirs, as from another device. */
    void flipIntoMagazine() {
        rule.server.addMagazine("42", "Gadgets");
        // Blocks until the share call returns, flipping the page with an empty comment into the
        // magazine just added.
        FlapClient.getClient().shareWithComment("", ShareActivityTest.PAGE, TECH, Collections.singletonList("target/1")).toBlocking().first();
    }

    static RecyclerView list(GenericFragmentActivity activity) {
        return activity.findViewById(R.id.recycler);
    }

    /** Lays the list out at its end, as a scroll there does. */
    static void scrollToEnd(RecyclerView list) {
        // Nothing else lays out the list here, so measure and layout are called by hand; that
        // binds the rows at the end and triggers loading the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void likesListTheLikersAndSharesTheMagazinesFlippedInto() {
        rule.server.like(ITEM, "7", "Ana Silva");
        rule.server.like(ITEM, "8", "Ben Okafor");
        flipIntoMagazine();
        GenericFragmentActivity likes = open("likes");
        // getChildCount counts rows that have been laid out: one per liker here.
        assertEquals(2, list(likes).getChildCount());
        assertNotNull(find(list(likes), "Ana Silva"));
        assertNotNull(find(list(likes), "Ben Okafor"));
        GenericFragmentActivity shares = open("shares");
        assertEquals(1, list(shares).getChildCount());
        assertNotNull(find(list(shares), "Gadgets"));
    }

    @Test
    public void aTapOpensTheLikersOrTheMagazinesSection() {
        rule.server.like(ITEM, "7", "Ana Silva");
        flipIntoMagazine();
        GenericFragmentActivity likes = open("likes");
        list(likes).getChildAt(0).performClick();
        assertEquals("profile/7", shadowOf(likes).getNextStartedActivity().getStringExtra("sid"));
        GenericFragmentActivity shares = open("shares");
        ViewGroup cell = (ViewGroup) list(shares).getChildAt(0);
        // In a share row it is the last child that opens the magazine's section; a liker row opens
        // "profile/" plus the liker id.
        cell.getChildAt(cell.getChildCount() - 1).performClick();
        assertEquals("magazine/1", shadowOf(shares).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void morePagesLoadAtTheEndOfTheListUntilThePageKeyIsNull() {
        for (int i = 0; i < 12; i++) {
            // Seeds twelve likers, two more than the first page holds.
            rule.server.like(ITEM, "1" + i, "Liker " + i);
        }
        GenericFragmentActivity activity = open("likes");
        RecyclerView list = list(activity);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // The first page holds 10. Scrolling to the end loads the other 2, and then refreshing is
        // disabled. A second scroll starts no further load.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12 && !refresh.isRefreshing());
        assertFalse(refresh.isEnabled());
        scrollToEnd(list);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theLikesOfAMissingItemCloseTheScreen() {
        // Built without createIntent and names an item id that the section does not hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericFragmentActivity.class)
                .putExtra("generic_fragment_type", 19).putExtra("type", "likes").putExtra("sid", TECH)
                .putExtra("item_id_string", "topic/technology-9");
        // The activity is also destroyed; it must already be finishing because the item was not
        // found.
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().destroy().get();
        assertTrue(activity.isFinishing());
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyLikesAndSharesAreShown() {
        // Any type other than "likes" or "shares" throws IllegalArgumentException.
        SocialInfoFragment.newInstance("comments", TECH, ITEM);
    }
}
