/*
 * Robolectric tests of the board creator view and its topic cloud, run against ServerRule's
 * server. Before each test a BoardCreatorView becomes the content of a plain FlipboardActivity.
 * The tests type into its search bar, tap topics found by their text, and check the list rows, the
 * title, the bottom bar and the boards the server stores. tap() advances the main looper's clock
 * after each click so delayed work runs. The last two tests drive a TopicPickerCloud on its own
 * with hand-built topics.
 */
package flipboard.gui.board;

import static flipboard.StartApp.find;
import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import flipboard.activities.BoardCreatorActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.model.TocSection;
import flipboard.model.TopicInfo;
import flipboard.service.FlapClient;
import flipboard.service.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class BoardCreatorViewTest {

    @Rule
    public ServerRule server = new ServerRule();

    private FlipboardActivity activity;
    private BoardCreatorView board;

    @Before
    public void openBoardCreator() {
        activity = Robolectric.setupActivity(FlipboardActivity.class);
        board = new BoardCreatorView(activity);
        activity.setContentView(board);
        // Lets the first list of verticals load before any test reads it.
        idle();
    }

    /** The texts of the list's rows, in order. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only the child views laid out now are read, not the whole adapter. Each child is cast to
        // TextView, so a row of any other kind throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void tap(String text) {
        find(board, text).performClick();
        // Advances the main looper's clock by 300 ms, so work posted with a delay of up to 300 ms
        // after the click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void searchingListsTheTopicsFoundAndClearingBringsBackTheVerticals() {
        assertEquals(Arrays.asList("Technology", "Science", "Travel", "Food"), rows(board.verticalsRecyclerView));
        board.sectionSearchBar.setText("tech");
        // The search bar shows the query in upper case.
        assertEquals("TECH", board.sectionSearchBar.getText().toString());
        // Results arrive asynchronously, so the test waits for exactly three rows. It then sorts
        // them, because the order of the results is not asserted.
        waitFor(() -> board.verticalsRecyclerView.getChildCount() == 3);
        List<String> found = rows(board.verticalsRecyclerView);
        Collections.sort(found);
        assertEquals(Arrays.asList("Consumer Technology", "Technology", "Technology Policy"), found);
        board.sectionSearchBar.setText("");
        idle();
        // Clearing the query brings back all four verticals.
        assertEquals(4, board.verticalsRecyclerView.getChildCount());
    }

    @Test
    public void aBoardIsMadeOfTheTopicAndTheRelatedTopicsPicked() {
        // A one-element array, so that the listener lambda can set it.
        final boolean[] created = {false};
        board.setOnCreateBoardListener(() -> created[0] = true);
        tap("Technology");
        waitFor(() -> find(board, "Technology Policy") != null);
        assertEquals("Technology", board.titleTextView.getText().toString());
        tap("Technology Policy");
        // Picking one related topic shows the bottom bar; unpicking the only pick hides it again.
        assertEquals(View.VISIBLE, board.bottomBar.getVisibility());
        tap("Technology Policy");
        assertEquals(View.GONE, board.bottomBar.getVisibility());
        // The final picks are Technology Policy and Consumer Technology; with the vertical itself
        // that makes three sections, the vertical's first.
        tap("Technology Policy");
        tap("Consumer Technology");
        board.bottomBar.performClick();
        waitFor(() -> created[0]);
        // Reads the boards back through the app's client, blocking on its single emission; the
        // first result is the new board.
        TocSection made = FlapClient.getClient().getBoards().toBlocking().single().results.get(0);
        assertEquals("Technology", made.title);
        List<String> sections = new ArrayList<>();
        // The server keeps the new board under uid "0".
        server.server.boards("0").get(0).getAsJsonObject()
                .getAsJsonArray("sections").forEach(id -> sections.add(id.getAsString()));
        assertEquals("topic/technology", sections.get(0));
        assertEquals(3, sections.size());
    }

    @Test
    public void theBoardCreatorScreenEndsOnceTheBoardIsCreated() {
        BoardCreatorActivity screen = Robolectric.setupActivity(BoardCreatorActivity.class);
        View root = screen.findViewById(android.R.id.content);
        // The same flow on the real screen: pick the vertical, wait for its related topics, pick
        // one, then create.
        find(root, "Technology").performClick();
        waitFor(() -> find(root, "Technology Policy") != null);
        find(root, "Technology Policy").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        find(root, "Create board").performClick();
        // Creating the board finishes the activity and leaves exactly one board on the server.
        waitFor(screen::isFinishing);
        assertEquals(1, server.server.boards("0").size());
    }

    @Test
    public void backFromTheRelatedTopicsShowsTheVerticalsAgain() {
        tap("Science");
        // Child 1 of the flipper is the related-topics page, and child 0 is the verticals.
        waitFor(() -> board.viewFlipper.getDisplayedChild() == 1);
        find(board.relatedTopicsCloud, "Science").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, board.bottomBar.getVisibility());
        // The first back press returns to the verticals and hides the bar without finishing the
        // activity; only the second one finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, board.viewFlipper.getDisplayedChild());
        assertEquals(View.GONE, board.bottomBar.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCloudPutsFourTopicsToARowAndDropsTopicsWiderThanARow() {
        TopicPickerCloud cloud = new TopicPickerCloud(activity);
        activity.setContentView(cloud);
        List<TopicInfo> topics = new ArrayList<>();
        // The 1000-character "WWW…" title is far wider than the 320 given to showTopics.
        for (String title : new String[]{"A", "B", "C", "D", new String(new char[1000]).replace('\0', 'W'), "E"}) {
            topics.add(topic(title));
        }
        cloud.showTopics(topics, 320);
        idle();
        assertEquals(2, cloud.getChildCount());
        // A to D fill the first row of four, the over-wide topic is dropped, and E starts a second
        // row alone. shown() counts only visible children, so the rows are compared as 4 and 1.
        assertEquals(Arrays.asList(4, 1), Arrays.asList(shown((ViewGroup) cloud.getChildAt(0)), shown((ViewGroup) cloud.getChildAt(1))));
    }

    @Test
    public void aTopicUnselectedAmongTheSearchResultsShowsUnselectedBackInTheList() {
        TopicPickerCloud cloud = new TopicPickerCloud(activity);
        activity.setContentView(cloud);
        TopicInfo science = topic("Science");
        science.isSelected = true;
        cloud.showTopics(new ArrayList<>(Arrays.asList(science, topic("Food"))), 320);
        // The search result is a separate, unselected TopicInfo with the same remoteid as the
        // selected Science.
        cloud.showSearchResults(Collections.singletonList(topic("Science")));
        idle();
        find(cloud, "Science").performClick();
        cloud.restoreOriginalList();
        idle();
        // Unselecting it among the results and then restoring the list leaves nothing selected,
        // and the original Science row shows unselected too.
        assertTrue(cloud.getSelectedTopics().isEmpty());
        assertFalse(find(cloud, "Science").isSelected());
    }

    private static TopicInfo topic(String title) {
        TopicInfo topic = new TopicInfo();
        // The remoteid takes the form "topic/" + title, for example "topic/Science".
        topic.remoteid = "topic/" + title;
        topic.title = title;
        return topic;
    }

    private static int shown(ViewGroup row) {
        int count = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            count += row.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }
}
