/*
 * Robolectric tests of the first-run flow. The category picker activity holds a FirstRunView
 * pager, which starts on a cover page and moves to the topic page on a timer. openPicker builds
 * the activity and takes the pager from its container. runFor advances the main looper's clock so
 * the timed move can run, and drag sends a down, move and up at x = 10. The tests check the usage
 * log, the pager's index, topic picks and the sections they give, the sign-in link, and the cover
 * activity's chevrons.
 */
package flipboard.gui.firstrun;

import static flipboard.StartApp.find;
import static flipboard.service.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.activities.FirstLaunchCoverActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Activity picker;
    private FirstRunView pager;

    private View root() {
        return picker.getWindow().getDecorView();
    }

    private void openPicker() {
        picker = Robolectric.setupActivity(FirstLaunchCategoryPickerActivity.class);
        // The pager is taken as the first child of the container, and the cast throws if that
        // child is something else.
        pager = (FirstRunView) ((ViewGroup) picker.findViewById(R.id.first_run_container)).getChildAt(0);
    }

    private static void runFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void drag(float fromY, float toY) {
        // All three events share one down time and are stamped 10 ms apart; no real time passes
        // between them.
        long time = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void theCoverHopsToTheTopicsAndReportsThePageTypes() {
        openPicker();
        // 1000 ms of looper time is enough for the timed move from the cover to the topics.
        runFor(1000);
        assertEquals(FirstRunView.PageType.category_selector, pager.getCurrentPageType());
        List<String> events = new ArrayList<>();
        // Only the "usage" log lines that mention firstlaunch are kept. The expected text is the
        // list's toString: the cover's exit first, then the topic page's enter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("usage")) {
            if (item.msg.contains("firstlaunch")) {
                events.add(item.msg);
            }
        }
        assertEquals("[exit/firstlaunch {type=cover, success=1, method=new_user} {}, "
                + "enter/firstlaunch {type=category_selector, method=new_user} {}]", events.toString());
    }

    @Test
    public void aTouchCancelsTheHopAndTakesThePageAQuarterFromTheMiddle() {
        openPicker();
        // The pager's vertical middle, from which both drags are measured.
        float middle = pager.getHeight() / 2f;
        // The first touch takes the page as if half way from the middle to the edge: a short drag turns nothing.
        drag(middle + 10, middle - 40);
        // Even after 1000 ms the page stays at 0, so the touch has cancelled the timed move.
        runFor(1000);
        assertEquals(0, pager.currentViewIndex);
        // Later touches take it where they are.
        drag(middle + 10, middle - 40);
        assertEquals(1, pager.currentViewIndex);
    }

    @Test
    public void pickingTopicsGivesTheUserTheirSections() {
        openPicker();
        runFor(1000);
        waitFor(() -> find(root(), "Science") != null);
        View go = picker.findViewById(R.id.first_run_continue);
        // The login info is visible, and continue stays disabled until at least one topic is
        // picked.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.first_run_login_info).getVisibility());
        assertFalse(go.isEnabled());
        find(root(), "Science").performClick();
        find(root(), "Travel").performClick();
        assertTrue(go.isEnabled());
        // Tapping Travel a second time unpicks it, so only Science is saved.
        find(root(), "Travel").performClick();
        go.performClick();
        List<String> sections = ServerRule.remoteids(FlipboardManager.instance.user);
        assertTrue(sections.contains("topic/science"));
        assertFalse(sections.contains("topic/travel"));
        // Continuing ends the first launch and opens the section of the first pick,
        // "topic/science".
        assertFalse(FlipboardManager.instance.isFirstLaunch());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("topic/science", next.getStringExtra("sid"));
    }

    @Test
    public void withoutTheIntroTheCoverOffersToSignIn() {
        // This sets an application-wide flag; with the intro off, the cover shows a sign-in link.
        FlipboardApplication.instance.firstRunIntroEnabled = false;
        openPicker();
        find(root(), "Already have an account? Sign in").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("flipboard.activities.AccountSelectionActivity", next.getComponent().getClassName());
        // Sign-in is opened in login-only mode.
        assertTrue(next.getBooleanExtra("extra_login_only", false));
        runFor(1000);
        // With the intro off the pager is still on page 0 after 1000 ms, so no timed move
        // happened.
        assertEquals(0, pager.currentViewIndex);
    }

    @Test
    public void theCoverShowsItsChevronsDimBeforeTheyPulse() {
        Activity cover = Robolectric.setupActivity(FirstLaunchCoverActivity.class);
        // The chevrons are found as the second child of the get-started button's parent.
        ViewGroup column = (ViewGroup) cover.findViewById(R.id.first_launch_get_started).getParent();
        AnimatedChevronView chevrons = (AnimatedChevronView) column.getChildAt(1);
        assertEquals(3, chevrons.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each of the three chevrons starts at alpha 0.1, checked with a tolerance of 0.001.
            assertEquals(0.1f, chevrons.getChildAt(i).getAlpha(), 0.001f);
        }
    }
}
