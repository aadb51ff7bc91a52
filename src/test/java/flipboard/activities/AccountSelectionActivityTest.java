package flipboard.activities;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static flipboard.service.ServerRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.UserInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ServerRule;
import flipboard.util.TOCBuilder;

/** Logging in and signing up, against the server stand-in and the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountSelectionActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    static AccountSelectionActivity open(Intent intent) {
        // Every screen gets invite "invite-7", which signedUp() expects to be handed back
        // unchanged.
        return Robolectric.buildActivity(AccountSelectionActivity.class, intent.putExtra("extra_invite", "invite-7")).setup().get();
    }

    /**
     * The boolean always sets the extra; open(new Intent()) leaves it out, which the first test
     * shows is the login mode.
     */
    static AccountSelectionActivity open(boolean loginOnly) {
        return open(new Intent().putExtra("extra_login_only", loginOnly));
    }

    static void tap(View view) {
        view.performClick();
        // Runs the main-thread work the click posted, so a started activity or dialog exists
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request a tap started: its action and request code. */
    static String started(AccountSelectionActivity activity) {
        // The request a tap started for a result, with the request code it is matched by in
        // onActivityResult.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Also takes the next start off the application's queue, so a later check such as
        // restarted() sees only starts made afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For example "com.google.android.gms.auth.GOOGLE_SIGN_IN 132".
        return next.intent.getAction() + " " + next.requestCode;
    }

    static Credential credential(String email, String name, String password) {
        // A credential without ID tokens; a null password stands for a hint that carries no
        // password.
        return new Credential(email, name, password, new ArrayList<IdToken>());
    }

    static Intent picked(Credential credential) {
        // The screen reads the picked credential under this extra key.
        return new Intent().putExtra("com.google.android.gms.credentials.Credential", credential);
    }

    /** The empty form, as the hint picker's failure leaves it. */
    static AccountSelectionActivity form(boolean loginOnly) {
        AccountSelectionActivity activity = open(loginOnly);
        activity.onActivityResult(130, RESULT_CANCELED + 5, null);
        return activity;
    }

    static void fill(AccountSelectionActivity activity, String email, String name, String password) {
        // Each setText runs the screen's field checks, so the submit button and field errors are
        // current right after fill(); a null name leaves the field empty.
        activity.emailField.setText(email);
        activity.usernameField.setText(name);
        activity.passwordField.setText(password);
    }

    /** Waits for the dialog that shows the text. */
    static AlertDialog shows(String text) {
        // Polls until the newest dialog is showing with exactly this message; String.valueOf turns
        // a missing message into "null", so that case keeps waiting instead of failing.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the app to start over, as a login ends; returns the new user's uid. */
    static String restarted() {
        // peek does not consume the start; getNextStartedActivity below then takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The flags must be exactly new-task plus clear-task, so the restart replaces the whole
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.getFlags());
        return FlipboardManager.instance.user.uid;
    }

    /** Waits for a sign-up to end: the screen hands back the invite; returns the new user's uid. */
    static String signedUp(AccountSelectionActivity activity) {
        // A sign-up finishes the screen instead of restarting the app.
        waitFor(activity::isFinishing);
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("invite-7", shadowOf(activity).getResultIntent().getStringExtra("extra_invite"));
        return FlipboardManager.instance.user.uid;
    }

    static List<Integer> ways(AccountSelectionActivity activity) {
        // The visibilities of the five sign-in buttons, in this fixed order, which the asList
        // comparisons below follow.
        return asList(activity.accountKitButton.getVisibility(), activity.googleButton.getVisibility(), activity.facebookButton.getVisibility(),
                activity.weChatButton.getVisibility(), activity.samsungButton.getVisibility());
    }

    @Test
    public void eachModeShowsItsWaysToSignIn() {
        AccountSelectionActivity login = open(new Intent());
        assertEquals("Log in", login.titleView.getText().toString());
        assertEquals(GONE, login.hintView.getVisibility());
        // With no mode extra the screen is a login: title "Log in", no hint, the first three ways
        // shown.
        assertEquals(asList(VISIBLE, VISIBLE, VISIBLE, GONE, GONE), ways(login));
        AccountSelectionActivity signUp = open(false);
        assertEquals("Sign up", signUp.submitButton.getText().toString());
        // Sign-up shows the hint and hides the divider next to the first way, which it also hides.
        assertEquals(asList(VISIBLE, GONE), asList(signUp.hintView.getVisibility(), signUp.accountKitDivider.getVisibility()));
        assertEquals(asList(GONE, VISIBLE, VISIBLE, GONE, GONE), ways(signUp));
        AccountSelectionActivity briefing = open(new Intent().putExtra("extra_initialized_from_briefing", true));
        // The briefing shows the first two ways and the last.
        assertEquals(asList(VISIBLE, VISIBLE, GONE, GONE, VISIBLE), ways(briefing));
    }

    @Test
    public void theEmailButtonLogsInWithTheCredentialSmartLockSaved() {
        // The account must exist on the server first; toBlocking().single() waits for the server's
        // reply.
        UserInfo ann = FlapClient.getClient().connect("ann@example.com", "Ann", "secret", null, null, null).toBlocking().single();
        AccountSelectionActivity login = open(true);
        // A credential saved through the credentials API is what the primary button signs in with,
        // with no form.
        Auth.CredentialsApi.save(login.googleApiHelper.apiClient, credential("ann@example.com", "Ann", "secret"));
        tap(login.primaryLoginButton);
        assertEquals(String.valueOf(ann.userid), restarted());
    }

    @Test
    public void signingUpWithANewEmailCreatesTheAccount() {
        AccountSelectionActivity signUp = open(false);
        tap(signUp.primaryLoginButton);
        // In sign-up mode the primary button first starts the hint picker.
        assertEquals("com.google.android.gms.auth.api.credentials.HINT_PICKER",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A picked hint switches to the form (child 1) and fills in the name; the password is left
        // for the user to type.
        signUp.onActivityResult(130, RESULT_OK, picked(credential("new@example.com", "New Person", null)));
        assertEquals(1, signUp.viewFlipper.getDisplayedChild());
        assertEquals("New Person", signUp.usernameField.getText().toString());
        signUp.passwordField.setText("secret1");
        tap(signUp.submitButton);
        String uid = signedUp(signUp);
        // The server's record shows the e-mail and name that were actually sent.
        assertEquals("new@example.com", rule.server.user(uid).get("email").getAsString());
        assertEquals("New Person", rule.server.user(uid).get("name").getAsString());
    }

    @Test
    public void theFormChecksItsFieldsAndBackLeavesIt() {
        AccountSelectionActivity signUp = form(false);
        assertFalse(signUp.submitButton.isEnabled());
        fill(signUp, "ann", "Ann", "secret");
        // "ann" has no "@", so the e-mail check keeps the button disabled.
        assertFalse(signUp.submitButton.isEnabled());
        assertEquals("Not a valid e-mail address", signUp.emailField.getError().toString());
        fill(signUp, "ann@example.com", "Ann", "abcde");
        assertEquals("The password needs at least 6 characters", signUp.passwordField.getError().toString());
        fill(signUp, "ann@example.com", "Ann", "abcdef");
        assertTrue(signUp.submitButton.isEnabled());
        // A name of exactly maxUsernameLength characters is accepted; one more character disables
        // the submit button.
        signUp.usernameField.setText(new String(new char[signUp.maxUsernameLength]).replace('\0', 'a'));
        assertTrue(signUp.submitButton.isEnabled());
        signUp.usernameField.setText(new String(new char[signUp.maxUsernameLength + 1]).replace('\0', 'a'));
        assertFalse(signUp.submitButton.isEnabled());
        // A password of only spaces counts as empty.
        fill(signUp, "ann@example.com", "Ann", "  ");
        // One "required" check serves every field, so an empty password is told as the e-mail's text.
        assertEquals("This field is required", signUp.passwordField.getError().toString());
        // The first back press returns from the form to the choices (child 0); the second finishes
        // the screen.
        signUp.onBackPressed();
        assertEquals(0, signUp.viewFlipper.getDisplayedChild());
        signUp.onBackPressed();
        assertTrue(signUp.isFinishing());

        AccountSelectionActivity login = form(true);
        assertEquals(GONE, login.usernameField.getVisibility());
        // In login mode the name field is hidden and "ann" passes, so the e-mail format is checked
        // only when signing up.
        fill(login, "ann", null, "abcdef");
        assertTrue(login.submitButton.isEnabled());
    }

    @Test
    public void aWrongPasswordShowsTheErrorWithHelp() {
        // The account's password is "secret", so the server rejects the login below.
        FlapClient.getClient().connect("ann@example.com", "Ann", "secret", null, null, null).toBlocking().single();
        AccountSelectionActivity login = form(true);
        fill(login, "ann@example.com", null, "wrong-password");
        tap(login.submitButton);
        AlertDialog error = shows("Wrong username or password.");
        assertEquals("Error", shadowOf(error).getTitle().toString());
        // The dialog's neutral button opens the account help page.
        tap(error.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("https://help.example/account", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void signingUpWithGoogleMakesAnAccountOfTheGoogleIdentity() {
        AccountSelectionActivity signUp = open(false);
        tap(signUp.googleButton);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN 132", started(signUp));
        // The Google result carries only the e-mail, which the server records as the account's
        // Google service.
        signUp.onActivityResult(132, RESULT_OK, new Intent().putExtra("email", "g@example.com"));
        String uid = signedUp(signUp);
        assertTrue(rule.server.user(uid).get("services").toString().contains("google-g@example.com"));
    }

    @Test
    public void facebookSignsUpAndItsFailureShowsTheDefaultError() {
        AccountSelectionActivity signUp = open(false);
        tap(signUp.facebookButton);
        assertEquals("com.facebook.LOGIN 64206", started(signUp));
        // A result code that is neither OK nor canceled shows the default error; the OK result
        // that follows still signs up on the same screen.
        signUp.onActivityResult(64206, RESULT_CANCELED + 7, null);
        AlertDialog error = shows("The server could not be reached. Please try again.");
        assertEquals("Something went wrong", shadowOf(error).getTitle().toString());
        signUp.onActivityResult(64206, RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        String uid = signedUp(signUp);
        assertTrue(rule.server.user(uid).get("services").toString().contains("fb-token"));
    }

    @Test
    public void accountKitLogsInToTheAccountItsTokenStandsFor() {
        // An account is created for the token first, so the login resolves to it instead of making
        // a new one.
        UserInfo ann = FlapClient.getClient().connectWithSsoToken("facebookaccountkit", "ak-token", null).toBlocking().single();
        AccountSelectionActivity login = open(true);
        tap(login.accountKitButton);
        assertEquals("com.facebook.accountkit.LOGIN 131", started(login));
        login.onActivityResult(131, RESULT_OK, new Intent().putExtra("access_token", "ak-token"));
        assertEquals(String.valueOf(ann.userid), restarted());
    }

    @Test
    public void samsungSignsInFromTheBriefingAndHandsBackOk() {
        UserInfo ann = FlapClient.getClient().connectWithSsoToken("samsung", "s-token", null).toBlocking().single();
        AccountSelectionActivity briefing = open(new Intent().putExtra("extra_initialized_from_briefing", true));
        tap(briefing.samsungButton);
        assertEquals("com.samsung.account.CHECK_SERVICE 134", started(briefing));
        // Two requests in turn: request 134 checks that the service is registered, and only then
        // is request 135 started for the token.
        briefing.onActivityResult(134, RESULT_OK, new Intent().putExtra("registered", true));
        assertEquals("com.samsung.account.LOGIN 135", started(briefing));
        briefing.onActivityResult(135, RESULT_OK, new Intent().putExtra("access_token", "s-token").putExtra("user_id", "s-1"));
        waitFor(briefing::isFinishing);
        assertEquals(RESULT_OK, shadowOf(briefing).getResultCode());
        assertEquals(String.valueOf(ann.userid), FlipboardManager.instance.user.uid);
    }

    @Test
    public void eachResultCodeHasItsOutcome() {
        AccountSelectionActivity login = open(true);
        login.onActivityResult(130, RESULT_CANCELED, null);
        assertEquals(0, login.viewFlipper.getDisplayedChild());
        // A canceled request 128 falls back to the form (child 1).
        login.onActivityResult(128, RESULT_CANCELED, null);
        assertEquals(1, login.viewFlipper.getDisplayedChild());
        tap(login.forgotPasswordView);
        assertEquals("https://help.example/account", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        login.onActivityResult(131, RESULT_OK, null);
        login.onActivityResult(132, RESULT_CANCELED, null);
        login.onActivityResult(135, RESULT_CANCELED, null);
        // The results of requests 131, 132 and 135 above started nothing and changed nothing
        // checkable.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Without the "registered" extra the check counts as not registered.
        login.onActivityResult(134, RESULT_OK, new Intent());
        shows("Register with the Samsung account service first.");
        login.onActivityResult(134, RESULT_CANCELED, null);
        shows("Signing in with your Samsung account failed.");
        // A credential for an account the server does not have ends in the wrong-password error.
        login.onActivityResult(128, RESULT_OK, picked(credential("nobody@example.com", null, "secret")));
        shows("Wrong username or password.");

        // A canceled request 129 in sign-up mode must only not throw.
        open(false).onActivityResult(129, RESULT_CANCELED, null);
        // An account made outside the screen (request 133) from the briefing gets the first launch's sections: the
        // default ones of the server's config.json, fetched before.
        FlipboardManager.instance.prepareFirstLaunch();
        waitFor(() -> FlipboardManager.instance.getFirstLaunchConfig() != null);
        AccountSelectionActivity briefing = open(new Intent().putExtra("extra_login_only", false).putExtra("extra_initialized_from_briefing", true));
        // Request 133 carries no credential: the screen finishes at once and records the sign-up
        // for the first table of contents.
        briefing.onActivityResult(133, RESULT_OK, new Intent().putExtra("result_data_is_existing_user", true));
        assertTrue(briefing.isFinishing());
        assertEquals(asList(true, "twitter"), asList(TOCBuilder.existingUser, TOCBuilder.signInMethod));
        assertTrue(FlipboardManager.instance.user.findSection("topic/science") != null);
    }

    @Test
    public void aVisitLogsOneEnterAndOneExitEvent() {
        // The extra_nav_from value is reported in the exit event checked at the end.
        ActivityController<AccountSelectionActivity> screen = Robolectric.buildActivity(AccountSelectionActivity.class,
                new Intent().putExtra("extra_nav_from", "menu")).setup();
        tap(screen.get().primaryLoginButton);
        // Two pauses with a resume between them still log only one exit.
        screen.pause().resume().pause();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("usage")) {
            // Keeps only the first word of each message, the event name.
            events.add(item.msg.substring(0, item.msg.indexOf(' ')));
        }
        // The app-level enter event is removed, so only the screen's own events are compared, in
        // order.
        events.remove("enter/app");
        assertEquals(asList("enter_signin/app", "enter/general", "exit_signin/app"), events);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("usage");
        // The exit event carries the nav_from value and records no success, since the visit signed
        // no one in.
        assertTrue(logs.get(logs.size() - 1).msg.contains("nav_from=menu, target_id=null, success=0"));
    }
}
