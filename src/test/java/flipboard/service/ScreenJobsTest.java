/*
 * Drives the manager's screen-bound jobs through a SectionActivity opened on TECH. One job is the
 * relogin dialog raised when a Facebook section fetch fails; the other is the usage report and
 * currentActivity tracking as a screen resumes and pauses. fetchFacebook starts a fetch, and
 * relogin waits through ServerRule.idle and waitFor for the background executor and main looper to
 * run until the dialog tagged "relogin" shows. isReloggingIn lives on the manager and is shared
 * across screens, so the order of fetch, dismiss and the next fetch decides whether a new dialog
 * appears.
 */
package flipboard.service;

import static flipboard.service.ServerRule.idle;
import static flipboard.service.ServerRule.service;
import static flipboard.service.ServerRule.waitFor;
import static flipboard.service.UserJobsTest.TECH;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;

import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;

/** The manager's jobs that follow the screens: relogin, the app entering and leaving the front. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    static FlipboardManager fm() {
        // Every step reads and sets state on the one shared manager instance.
        return FlipboardManager.instance;
    }

    static ActivityController<SectionActivity> open() {
        // setup() takes the activity through create, start and resume, with TECH as its "sid"
        // extra.
        return Robolectric.buildActivity(SectionActivity.class, new Intent().putExtra("sid", TECH)).setup();
    }

    /** The user's Facebook section, whose account the server no longer holds, is fetched. */
    static Section fetchFacebook(User user) {
        // The section is added only when missing, so repeated calls fetch the same Section object.
        Section feed = user.findSection("auth/facebook/feed");
        if (feed == null) {
            feed = new Section("auth/facebook/feed", "Feed", "facebook", null, true);
            user.addSection(feed, true, false, "test");
        }
        FlipboardManager.fetchSections(Collections.singletonList(feed));
        return feed;
    }

    /** Lets the app run, then waits for the relogin dialog over the screen. */
    static DialogFragment relogin(SectionActivity activity) {
        idle();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("relogin") != null);
        // The wait ends only once the fragment is found, so this cast never sees null.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("relogin");
    }

    @Test
    public void aServiceThatWantsASignInAgainAsksOnceUntilItsResult() {
        // The relogin task's background part runs on the fetch's thread, so each fetch has its task posted when it ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        User user = rule.user(TECH);
        SectionActivity activity = open().get();
        fetchFacebook(user);
        DialogFragment dialog = relogin(activity);
        assertNotNull(dialog);
        assertTrue(fm().isReloggingIn);
        Section feed = fetchFacebook(user);
        // A second failing fetch while the dialog is up is waited out until the section is no
        // longer in progress.
        waitFor(() -> !feed.inProgress.get());
        for (int i = 0; i < 20; i++) {
            relogin(activity);
        }
        // Twenty more rounds of waiting still find the first dialog, so the repeated failure did
        // not raise another.
        assertSame(dialog, relogin(activity));
        dialog.dismiss();
        idle();
        // Dismissing the dialog clears the relogin flag once the main looper runs.
        assertFalse(fm().isReloggingIn);
        fetchFacebook(user);
        DialogFragment again = relogin(activity);
        // After the dismissal, the next failing fetch raises a new dialog instance.
        assertTrue(again != dialog);

        // Signing in again: the login screen returns OK once the server holds the account.
        new FlipboardManager.ReloginDialogListener(fm(), "facebook", activity).onPositiveButtonClicked(again);
        // The positive button opens the login screen for a result, naming facebook as the service.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("facebook", login.getStringExtra("service"));
        rule.server.addService("42", service("facebook", "f1", true));
        // The server must hold a subscribed facebook account and the user must be synced before
        // the login screen can finish with OK.
        assertTrue(ServerRule.sync(user));
        ServiceLoginActivity loginScreen = Robolectric.buildActivity(ServiceLoginActivity.class, login).setup().get();
        waitFor(loginScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertFalse(fm().isReloggingIn);
        // Handing the OK result back clears the relogin flag, finishes the section screen and
        // leaves the user with a facebook account.
        assertTrue(activity.isFinishing());
        assertNotNull(user.getAccountByService("facebook"));
    }

    @Test
    public void enteringTheAppIsReportedWithTheAdvertisingIdAndLeavingIsNoticed() {
        rule.user(TECH);
        // Clearing the log first means only events from this screen's opening are searched.
        ShadowLog.clear();
        fm().navFrom = "widget";
        ActivityController<SectionActivity> screen = open();
        assertSame(screen.get(), fm().currentActivity);
        // The widget origin is consumed when the entry is reported, so waiting for navFrom to
        // clear waits for the report.
        waitFor(() -> fm().navFrom == null);
        String entered = ShadowLog.getLogsForTag("usage").stream().filter(l -> l.msg.startsWith("enter/app")).findFirst().get().msg;
        assertTrue(entered, entered.contains("target_id=section") && entered.contains("nav_from=widget") && entered.contains("ads_tracking_id="));
        screen.pause();
        // currentActivity is cleared only after the main looper has run for a second past the
        // pause, not at the pause itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(fm().currentActivity);
    }
}
