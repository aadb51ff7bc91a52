/*
 * Robolectric tests of the profile-editing screen against the local server that ServerRule runs.
 * open() posts two profiles to that server, fetches the signed-in user's info, builds the activity
 * and waits for its first screen-name check, so every test starts from a settled screen. check()
 * reaches the helper text through a real server round trip. helper() sets the check state by hand
 * and calls updateScreennameHelper, so it tests which message wins. Later tests stop the server to
 * make a save or a privacy change fail.
 */
package flipboard.activities;

import static flipboard.StartApp.find;
import static flipboard.activities.AccountSelectionActivityTest.tap;
import static flipboard.activities.ShareActivityTest.toast;
import static flipboard.service.ServerRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import flipboard.service.FlipboardManager;
import flipboard.service.ServerRule;
import flipboard.service.User;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Editing the profile. User 42 is Ann ("ann"); user 7 is "bob". */
@RunWith(RobolectricTestRunner.class)
public class UpdateAccountActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Sets a user's profile on the server, as that user's own device would. */
    void profile(String uid, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // The fields are read as name/value pairs, so ("name", "Ann", "screenname", "ann") adds
        // two form fields; an odd count throws ArrayIndexOutOfBoundsException on the last index.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // The profile is posted with its own OkHttpClient rather than the app's client. The
        // response is closed to free its connection, and its status is never checked.
        new OkHttpClient().newCall(new Request.Builder().url(rule.server.url() + "v1/flipboard/updateAccountProfile/" + uid)
                .post(form.build()).build()).execute().close();
    }

    /** The profile screen of Ann, once the check of her own name has ended. */
    UpdateAccountActivity open() throws IOException {
        User user = rule.user("topic/technology", "topic/science");
        // Gives uid 42 an account under the "flipboard" service; the save test reads the new name
        // back through getAccountByService("flipboard").
        rule.server.addService("42", ServerRule.service("flipboard", "42", false));
        profile("42", "name", "Ann", "screenname", "ann", "description", "Reads about science");
        // User 7 holds "bob", so check(screen, "bob") reports the name as taken.
        profile("7", "screenname", "bob");
        // The activity is built only after this fetch, so the fields it fills during setup come
        // from the profile posted just above.
        ServerRule.fetchUserInfo(user);
        UpdateAccountActivity screen = Robolectric.buildActivity(UpdateAccountActivity.class).setup().get();
        // Building the screen starts a check of the current name, and save stays disabled while a
        // check runs; waiting here keeps tests from starting mid-check.
        waitFor(() -> !screen.checkingScreenname);
        return screen;
    }

    /** Types the screen name and waits for the check's answer. */
    static String check(UpdateAccountActivity screen, String screenname) {
        screen.screennameField.setText(screenname);
        // Right after setText a check is in flight, so these two asserts must come before the
        // waitFor, while the helper still says "Checking…" and save is still disabled.
        assertEquals("Checking…", screen.screennameField.getHelperText());
        assertFalse(screen.saveButton.isEnabled());
        waitFor(() -> !screen.checkingScreenname);
        return screen.screennameField.getHelperText();
    }

    /** The helper text for the text and the state of the check. */
    static String helper(UpdateAccountActivity screen, String text, String checked, boolean available, boolean checking) {
        screen.screennameField.setText(text);
        // These are set after setText because typing itself can start a check, as check() shows;
        // assigning afterwards overrides whatever the text change set.
        screen.checkedScreenname = checked;
        screen.nameAvailable = available;
        screen.checkingScreenname = checking;
        screen.updateScreennameHelper();
        return screen.screennameField.getHelperText();
    }

    @Test
    public void theScreenShowsTheProfileOrSendsToTheLogin() throws IOException {
        // No rule.user call has run yet, so there is no signed-in user: the screen finishes at
        // once and starts the account selection screen.
        UpdateAccountActivity none = Robolectric.buildActivity(UpdateAccountActivity.class).setup().get();
        assertTrue(none.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountSelectionActivity.class.getName(), login.getComponent().getClassName());

        UpdateAccountActivity screen = open();
        assertEquals(asList("Ann", "ann", "Reads about science"), asList(screen.nameField.getText().toString(),
                screen.screennameField.getText().toString(), screen.descriptionField.getText().toString()));
        assertFalse(screen.privateProfileSwitch.isChecked());
        assertTrue(screen.saveButton.isEnabled());
    }

    @Test
    public void saveNeedsANameUpToItsLengthAndAShortDescription() throws IOException {
        UpdateAccountActivity screen = open();
        screen.nameField.setText("");
        assertFalse(screen.saveButton.isEnabled());
        // new String(new char[n]).replace('\0', 'a') makes n copies of 'a'. Exactly maxNameLength
        // characters keeps save enabled, and one more disables it.
        screen.nameField.setText(new String(new char[screen.maxNameLength]).replace('\0', 'a'));
        assertTrue(screen.saveButton.isEnabled());
        screen.nameField.setText(new String(new char[screen.maxNameLength + 1]).replace('\0', 'a'));
        assertFalse(screen.saveButton.isEnabled());
        screen.nameField.setText("Ann");
        // The name is reset to a valid one first, so that only the 151-character description can
        // be what disables save.
        screen.descriptionField.setText(new String(new char[151]).replace('\0', 'a'));
        assertFalse(screen.saveButton.isEnabled());
    }

    @Test
    public void aTakenNameIsToldAndAFreeOneIsAvailable() throws IOException {
        UpdateAccountActivity screen = open();
        assertEquals("That username is taken.", check(screen, "bob"));
        assertEquals("Username is available.", check(screen, "ann_2"));
        // Once the free name's answer arrives, save is enabled again.
        assertTrue(screen.saveButton.isEnabled());
    }

    @Test
    public void theHelperTellsTheFirstCaseThatHolds() throws IOException {
        UpdateAccountActivity screen = open();
        screen.screennameField.requestFocus();
        // The current name wins even while a check is running.
        assertEquals("This is your current username.", helper(screen, "ann", "ann", false, true));
        assertEquals("Required", helper(screen, "", null, false, true));
        // "a-b-c-d-e-f-g-h-i" is 17 characters; it gets "Too long" before the character rule is
        // applied.
        assertEquals("Too long", helper(screen, "a-b-c-d-e-f-g-h-i", null, false, true));
        // "a-b" was checked and found available, yet the character rule still wins over
        // availability.
        assertEquals("Use only letters, numbers and underscores.", helper(screen, "a-b", "a-b", true, false));
        assertEquals("That username is taken.", helper(screen, "bob", "bob", false, true));
        assertEquals("Username is available.", helper(screen, "ann_2", "ann_2", true, true));
        // The text "ann_3" differs from the checked "ann_2" while a check runs, so the helper
        // shows "Checking…"; with no check running it shows nothing at all.
        assertEquals("Checking…", helper(screen, "ann_3", "ann_2", true, true));
        assertEquals(null, helper(screen, "ann_3", "ann_2", true, false));
    }

    @Test
    public void savingSendsTheProfile() throws IOException {
        UpdateAccountActivity screen = open();
        // The spaces around the name are trimmed, giving "Ann B" in the result intent and in the
        // local account.
        screen.nameField.setText(" Ann B ");
        // Save is tapped only after a free name has been confirmed, so the request carries
        // "ann_2".
        check(screen, "ann_2");
        tap(screen.saveButton);
        waitFor(screen::isFinishing);
        assertEquals("Ann B", shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals("ann_2", rule.server.user("42").get("screenname").getAsString());
        assertEquals("Ann B", FlipboardManager.instance.user.getAccountByService("flipboard").getName());
    }

    @Test
    public void aRefusedOrFailedSaveIsToldAndTheScreenStays() throws IOException {
        UpdateAccountActivity screen = open();
        // The save with the taken name "bob" ends in the refusal toast, not in a finished screen.
        check(screen, "bob");
        tap(screen.saveButton);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your profile could not be updated.", toast());
        // With the server stopped the request fails outright. The waitFor only ends once a toast
        // other than the refusal's appears, so that failure has a message of its own.
        rule.server.stop();
        tap(screen.saveButton);
        waitFor(() -> !toast().equals("Your profile could not be updated."));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thePrivateSwitchAsksAndTheServerDecides() throws IOException {
        UpdateAccountActivity screen = open();
        // Tapping the switch first opens a confirmation dialog; the negative button leaves the
        // switch off.
        tap(screen.privateProfileSwitch);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Make profile private?", shadowOf(dialog).getTitle().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(screen.privateProfileSwitch.isChecked());
        tap(screen.privateProfileSwitch);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The local flag turns true only after the server call, and the server's stored state then
        // agrees.
        waitFor(() -> FlipboardManager.instance.user.privateProfile);
        assertTrue(rule.server.user("42").get("privateProfile").getAsBoolean());

        // The switch is now on, so the dialog asks to make the profile public; when that request
        // fails, the switch goes back to checked and a toast explains.
        rule.server.stop();
        tap(screen.privateProfileSwitch);
        assertEquals("Make profile public?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> screen.privateProfileSwitch.isChecked());
        assertEquals("Your profile's privacy could not be changed.", toast());
    }

    @Test
    public void moreOpensTheAccountHelp() throws IOException {
        UpdateAccountActivity screen = open();
        tap(find(screen.saveButton.getRootView(), "More account settings"));
        // The link starts an activity whose data string is the account help page.
        assertEquals("https://help.example/account", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
