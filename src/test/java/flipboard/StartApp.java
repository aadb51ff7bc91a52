package flipboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import flipboard.service.FlipboardManager;
import standin.server.FlapServer;

/**
 * The start command (see README): runs the app in Robolectric the way a person opens it and prints each screen.
 * System properties: start.activity (a class name; the launcher by default), start.extras ("key=value;..."),
 * start.click (texts, or descriptions, of views to tap in turn, separated by ";"; "type:text" types the text into the
 * first text field shown, "long:text" presses the view long), start.qualifiers (the screen, as Robolectric's qualifiers), start.port (the server stand-in's port; a free one
 * by default).
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** Robolectric's runner, on the screen of the start.qualifiers property (Robolectric's qualifiers, e.g. "h800dp"). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, (GlobalConfigProvider) () ->
                    new Config.Builder().setQualifiers(System.getProperty("start.qualifiers", "")).build()).build());
        }
    }

    private FlapServer server;

    /** Starts the server stand-in and points the app at it. */
    @Before
    public void startServer() throws Exception {
        server = new FlapServer(Integer.getInteger("start.port", 0));
        FlipboardManager.instance.sharedPreferences.edit().putString("server_url", server.url()).commit();
        System.out.println("server stand-in at " + server.url());
        // The device's media player: any audio loads in three seconds and lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 3000));
    }

    @After
    public void stopServer() {
        System.out.println("user: " + FlipboardManager.instance.user);
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "flipboard.activities.LaunchActivity");
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(";")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity activity = show(intent);
        for (String text : System.getProperty("start.click", "").split(";")) {
            if (text.isEmpty()) {
                continue;
            }
            if (text.startsWith("type:")) {
                System.out.println("-- type \"" + text.substring(5) + "\"");
                ((EditText) find(activity.getWindow().getDecorView(), view -> view instanceof EditText)).setText(text.substring(5));
                settle();
                print(activity);
                continue;
            }
            boolean longPress = text.startsWith("long:");
            text = longPress ? text.substring(5) : text;
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (view == null) {
                view = find(activity.getWindow().getDecorView(), text);
            }
            if (view == null) {
                System.out.println("No view shows \"" + text + "\"");
                return;
            }
            System.out.println("-- " + (longPress ? "long press" : "tap") + " \"" + text + "\"");
            if (longPress) {
                while (!view.isLongClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performLongClick();
            } else {
                click(view);
            }
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = show(next);
            } else {
                if (next != null) {
                    System.out.println("-- opens a screen outside the app: " + next.getAction());
                }
                print(activity);
            }
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    /** Taps the view, or the row of a list it stands in. */
    private static void click(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Starts the activity as the system would, then each activity it starts in turn; prints each screen. */
    private Activity show(Intent intent) throws Exception {
        Activity activity;
        do {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            print(activity);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null);
        return activity;
    }

    /** Lets the app run for two seconds of its time: its work on other threads, and what falls due on the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        if (!activity.isFinishing()) {
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view.getContentDescription() != null) {
            line += " [" + view.getContentDescription() + "]";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            line += " (a picture, " + view.getWidth() + "x" + view.getHeight() + ")";
        }
        String inner = indent;
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0
                || !line.equals(view.getClass().getSimpleName())) {
            System.out.println(indent + line);
            inner = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }

    /** The view showing the text, among the views shown. */
    public static View find(View view, String text) {
        return find(view, shown -> shown instanceof TextView && text.contentEquals(((TextView) shown).getText())
                || text.contentEquals(String.valueOf(shown.getContentDescription())));
    }

    /** The first view that is wanted, among the views shown. */
    private static View find(View view, Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
