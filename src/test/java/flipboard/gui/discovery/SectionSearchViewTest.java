/*
 * Robolectric tests of search inside one magazine, run against ServerRule's server. Before each
 * test a SectionSearchView is placed on a plain activity and pointed at a magazine, and its query
 * field and results list are kept. type() sets the text and waits until the progress bar hides;
 * submit() does the same, then fires the keyboard's search action. column() builds each adapter
 * row to read one text view. The last two tests go through the search activity and through item
 * taps.
 */
package flipboard.gui.discovery;

import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionSearchActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SectionSearchViewTest {

    @Rule
    public ServerRule server = new ServerRule();

    private SectionSearchView search;
    private EditText field;
    private ListView results;

    @Before
    public void openSearch() {
        FlipboardActivity activity = Robolectric.setupActivity(FlipboardActivity.class);
        search = new SectionSearchView(activity);
        // Here the magazine id is passed percent-encoded ("%2F" for each "/"), while the activity
        // test passes it with plain slashes in its extras.
        search.setMagazineInfo("flipboard%2Fcurator%2Fmagazine%2Fparis-notes", "Paris notes");
        activity.setContentView(search);
        field = (EditText) search.findViewById(R.id.search_text);
        results = (ListView) search.findViewById(R.id.results_list);
    }

    /** Types the query, then submits it with the keyboard's search key. */
    private void submit(String query) {
        type(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void type(String query) {
        field.setText(query);
        idle();
        // The hidden progress bar marks the end of the request, so the wait also ends when a
        // search finds nothing.
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
    }

    /** Each row's text at the view's id. */
    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        // getView with a null convertView inflates a fresh row for each index, so rows that are
        // not on screen can be read too.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            texts.add(((TextView) results.getAdapter().getView(i, null, results).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void typingListsTheMagazinesMatchingItemsAndTheEndOfTheListBringsMore() {
        assertEquals("Search for anything in Paris notes", field.getHint().toString());
        type("paris");
        // The first page holds five items. Selecting the last row, index 4, reaches the end of the
        // list and loads the next page, which adds one item for six.
        assertEquals(5, results.getAdapter().getCount());
        results.setSelection(4);
        waitFor(() -> results.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("Paris on foot", "Paris by night", "Paris cafes", "Paris markets", "Paris museums",
                "Paris in the rain"), column(R.id.title));
    }

    @Test
    public void aRowTellsWhereItsItemComesFrom() {
        submit("paris");
        // Each row shows where its item comes from; the fifth row shows an empty source.
        assertEquals(Arrays.asList("citywalks", "nightowl.example.com", "@ana", "@Sam Okafor", ""),
                column(R.id.author).subList(0, 5));
    }

    @Test
    public void noResultsAreShownOnlyForASubmittedSearch() {
        submit("paris");
        // Typing a query that finds nothing, without submitting it, keeps the earlier results on
        // screen.
        type("parisx");
        assertEquals("Paris on foot", column(R.id.title).get(0));
        // Only the submitted search replaces them with the single "No results found" row.
        submit("parisx");
        waitFor(() -> column(R.id.title).equals(Arrays.asList("No results found")));
        // the row stands for no item: a tap opens nothing
        results.performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNextPageThatFailsKeepsTheResultsShown() {
        type("paris");
        // The server stops before the end of the list asks for the next page; the failed load
        // leaves the five rows shown.
        server.server.stop();
        results.setSelection(4);
        idle();
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
        assertEquals(5, results.getAdapter().getCount());
    }

    @Test
    public void theMagazineSearchScreenSearchesTheMagazineOfItsExtrasForItsQuery() {
        // The magazine id, title and query all come from the intent's extras, and the search
        // starts without any typing.
        Intent intent = new Intent().putExtra("sid", "flipboard/curator/magazine/paris-notes").putExtra("title", "Paris notes")
                .putExtra("query", "paris");
        SectionSearchActivity screen = Robolectric.buildActivity(SectionSearchActivity.class, intent).setup().get();
        results = (ListView) screen.findViewById(R.id.results_list);
        waitFor(() -> results.getAdapter().getCount() == 5);
        assertEquals("Search for anything in Paris notes", ((EditText) screen.findViewById(R.id.search_text)).getHint().toString());
        assertEquals("Paris on foot", column(R.id.title).get(0));
    }

    @Test
    public void aTapOpensTheItemsPage() {
        submit("paris");
        results.performItemClick(null, 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://walks.example.com/paris", opened.getDataString());
        // Opening the item also adds a section with the id "paris-notes-1" to the user.
        assertNotNull(FlipboardManager.instance.user.findSection("paris-notes-1"));
    }
}
