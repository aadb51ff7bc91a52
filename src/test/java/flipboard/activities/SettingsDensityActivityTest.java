/*
 * Drives SettingsDensityActivity under Robolectric against the rule's server. open() starts it for
 * a section id, rows() renders each adapter row as text, and pick() taps a row and chooses an
 * option in the dialog that appears. The tests then sync the user and read the JSON state the
 * server holds under "42", or they re-read the rows after onActivityResult. Each pick idles the
 * main looper twice: once so the dialog shows, and once so the choice is applied before the rows
 * are read.
 */
package flipboard.activities;

import static flipboard.service.ServerRule.sync;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.service.ProminenceOverrideChanger;
import flipboard.service.Section;
import flipboard.service.ServerRule;
import flipboard.service.User;

/** The layout density settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDensityActivityTest {

    /**
     * The ids are used both as the user's subscriptions and as the "sid" extra; the topic row's
     * title is "Only " followed by the id.
     */
    static final String TECH = "topic/technology", SCIENCE = "topic/science";

    @Rule
    public ServerRule rule = new ServerRule();

    static SettingsDensityActivity open(String sid) {
        // setup() takes the activity through create, start and resume before get() returns it.
        return Robolectric.buildActivity(SettingsDensityActivity.class, new Intent().putExtra("sid", sid)).setup().get();
    }

    /** The rows as they show: the header, then each row's title and subtitle. */
    static List<String> rows(SettingsDensityActivity activity) {
        ListView list = activity.findViewById(R.id.settings_activity_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so the text reflects
            // current data and not a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            // The header is a bare TextView; every other row becomes "title: subtitle", for
            // example "All sections: Default height".
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.settings_row_title)).getText() + ": " + ((TextView) row.findViewById(R.id.settings_row_subtitle)).getText());
        }
        return rows;
    }

    /** Taps the row and picks the option in the dialog; returns the option the dialog had checked. */
    static int pick(SettingsDensityActivity activity, int row, int option) {
        ListView list = activity.findViewById(R.id.settings_activity_list);
        // The row index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Read before the option is clicked, so the result is the choice the dialog opened with,
        // or -1 when nothing is checked.
        int checked = dialog.getListView().getCheckedItemPosition();
        dialog.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
        return checked;
    }

    @Test
    public void showsTheRowForAllSectionsAndTheTopicsRow() {
        rule.user(TECH, SCIENCE);
        assertEquals(asList("DISPLAY", "All sections: Default height", "Only topic/technology: Same as all sections"), rows(open(TECH)));
        // A section id that is not among the user's subscriptions gets no topic row, only the
        // header and the all-sections row.
        assertEquals(asList("DISPLAY", "All sections: Default height"), rows(open("topic/none")));
    }

    @Test
    public void tallerForAllSectionsReachesTheServer() {
        User user = rule.user(TECH, SCIENCE);
        SettingsDensityActivity settings = open(TECH);
        // Row 1 is "All sections". Option 1 gives Taller, stored on the server as "high"; the
        // returned 0 means the dialog opened on Default height.
        assertEquals(0, pick(settings, 1, 1));
        assertTrue(sync(user));
        assertEquals("high", rule.server.state("42").getAsJsonObject("data").get("prominenceOverrideType").getAsString());
        assertEquals("All sections: Taller", rows(settings).get(1));
        // Reopening shows option 1 checked, so the dialog reflects the saved value; option 2 then
        // gives Shorter.
        assertEquals(1, pick(settings, 1, 2));
        assertEquals("All sections: Shorter", rows(settings).get(1));
    }

    @Test
    public void shorterForTheTopicGoesWithTheSection() {
        User user = rule.user(TECH, SCIENCE);
        SettingsDensityActivity settings = open(TECH);
        // Row 2 is the topic row. Option 3 is saved as "low" on the technology entry of
        // tocSections, not on the user-wide field.
        assertEquals(0, pick(settings, 2, 3));
        assertTrue(sync(user));
        JsonObject tech = null;
        // tech stays null if no entry matches, and the assertion below would then throw
        // NullPointerException.
        for (JsonElement toc : rule.server.state("42").getAsJsonObject("data").getAsJsonArray("tocSections")) {
            if (toc.getAsJsonObject().get("remoteid").getAsString().equals(TECH)) {
                tech = toc.getAsJsonObject();
            }
        }
        assertEquals("low", tech.get("prominenceOverrideType").getAsString());
        // The topic dialog reopens with option 3 checked; choosing option 1 turns the label back
        // to Default height.
        assertEquals(3, pick(settings, 2, 1));
        assertEquals("Only topic/technology: Default height", rows(settings).get(2));
    }

    @Test
    public void theLabelsOfEachDensity() {
        // For null the boolean decides the label: true gives "Default height" and false gives
        // "Same as all sections". PROMINENCE_NORMAL gives "Default height" even with false.
        assertEquals(asList("Default height", "Same as all sections", "Taller", "Shorter", "Default height"),
                asList(SettingsDensityActivity.getProminenceLabel(null, true), SettingsDensityActivity.getProminenceLabel(null, false),
                        SettingsDensityActivity.getProminenceLabel(Section.PROMINENCE_HIGH, false),
                        SettingsDensityActivity.getProminenceLabel(Section.PROMINENCE_LOW, true),
                        SettingsDensityActivity.getProminenceLabel(Section.PROMINENCE_NORMAL, false)));
    }

    @Test
    public void onlyResultTenShowsAChangeMadeElsewhere() {
        User user = rule.user(TECH, SCIENCE);
        SettingsDensityActivity settings = open(TECH);
        // Changes the override outside the screen, through a state sync request.
        user.requestStateSync(new ProminenceOverrideChanger(user, Section.PROMINENCE_LOW));
        // A RESULT_OK result leaves the rows as they were; only result code 10 reloads them, as
        // the next assertion shows.
        settings.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("All sections: Default height", rows(settings).get(1));
        settings.onActivityResult(1, 10, null);
        assertEquals("All sections: Shorter", rows(settings).get(1));
        user.requestStateSync(new ProminenceOverrideChanger(user, Section.PROMINENCE_NORMAL));
        settings.onActivityResult(1, 10, null);
        // A value the dialog does not offer for all sections leaves nothing checked.
        assertEquals(-1, pick(settings, 1, 0));
    }
}
