/*
 * Checks the About screen under Robolectric. The helpers build the screen, tap or swipe, run the
 * main looper, and return the data address of the next started activity, or null when nothing
 * started. The tests cover the texts shown, the developer-only UID and its copy to the clipboard,
 * the links and dialogs, and the hidden page reached by a swipe sequence.
 */
package flipboard.activities;

import static flipboard.StartApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.ServerRule;

/** The About screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * JUnit applies the rule around each test, so each test starts with its own server setup.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    static AboutActivity about() {
        // setup() takes the activity through create, start and resume, so its views are filled in
        // before any check.
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the view, lets the main thread run, and returns the address of the page it opened, if any. */
    static String tap(View view) {
        view.performClick();
        // Runs the work the click posted to the main thread, so a started activity or dialog
        // exists before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the start, so each tap reports only what it started
        // itself.
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    static String swipe(AboutActivity about, float dx, float dy) {
        // The touch goes down at (100, 100) and comes up ten milliseconds later at (100 + dx, 100
        // + dy); swipe(about, 0, 500) is therefore a 500-pixel drag downward.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // No looper idle follows, so only a start made during the touch handling itself is
        // reported.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void showsTheVersionCopyrightDeviceLineAndInstallId() {
        AboutActivity about = about();
        assertEquals("Version 1.0", text(about.findViewById(R.id.about_version)));
        assertTrue(text(about.findViewById(R.id.about_copyright)).startsWith("Copyright"));
        assertTrue(text(about.findViewById(R.id.about_device_info)).matches(".+, Android .+, build 1, release"));
        assertEquals(FlipboardManager.instance.uniqueId, text(about.findViewById(R.id.about_build)));
        // Without developer mode the UID row stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.about_uid).getVisibility());
    }

    @Test
    public void developersSeeTheUidAndATapCopiesIt() {
        // Both values are set before the screen is built, since the row is checked straight after
        // about().
        FlipboardManager.instance.developerMode = true;
        FlipboardManager.instance.user.setUid("42");
        View uid = about().findViewById(R.id.about_uid);
        assertEquals("UID - 42", text(uid));
        tap(uid);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("UID copied to clipboard!", text(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void termsPrivacyLicencesAndHelpOpen() {
        AboutActivity about = about();
        // The root view lets find search the whole window rather than one branch of it.
        View list = about.findViewById(R.id.about_help).getRootView();
        assertEquals("https://help.example/terms", tap(find(list, "Terms of Use")));
        assertEquals("https://help.example/privacy", tap(find(list, "Privacy Policy")));
        // Licences opens a dialog instead of a page, so the tap reports no address.
        assertNull(tap(find(list, "Licences")));
        assertEquals("Open-source licences", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(about.findViewById(R.id.about_help));
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aSwipeDownThenTwoToTheRightOpenTheHiddenPageAndAMissStartsOver() {
        AboutActivity about = about();
        // The full sequence is a long drag down and then two drags right, and the third step is
        // the one that opens the page.
        assertNull(swipe(about, 0, 500));
        assertNull(swipe(about, 200, 0));
        assertEquals("http://shortlink.example/about-android", swipe(about, 200, 0));
        // A second step that is no swipe to the right resets the count, so the next right swipe is no third step.
        assertNull(swipe(about, 0, 500));
        // Each drag down restarts the count from its first step, so two drags right after it are
        // needed before any page opens.
        assertNull(swipe(about, 0, 500));
        assertNull(swipe(about, 200, 0));
        assertNull(swipe(about, 200, 0));
        // A first touch that is too short a swipe down starts nothing either.
        assertNull(swipe(about, 0, 300));
        assertNull(swipe(about, 200, 0));
        assertNull(swipe(about, 200, 0));
    }
}
