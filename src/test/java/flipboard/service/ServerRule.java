package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import flipboard.toolbox.Observer;
import standin.server.FlapServer;

/**
 * Starts the server stand-in on a free port of 127.0.0.1 for each test, points the app at it through the
 * "server_url" setting, and waits for the app's work on its other threads.
 */
public class ServerRule extends ExternalResource {

    static final String UID = "42";

    public FlapServer server;

    @Override
    protected void before() throws Exception {
        server = new FlapServer(0);
        FlipboardManager.instance.sharedPreferences.edit().putString("server_url", server.url()).commit();
    }

    @Override
    protected void after() {
        // An upload still scheduled must not reach the next test's server.
        FlipboardManager.instance.timer.cancel();
        server.stop();
    }

    /** The manager's user, given uid 42 and subscribed to the sections (their titles are their ids), synced. */
    public User user(String... remoteids) {
        idle();
        User user = FlipboardManager.instance.user;
        user.setUid(UID);
        for (String remoteid : remoteids) {
            user.addSection(new Section(remoteid, remoteid, null, null, false), true, true, "test");
        }
        assertTrue(sync(user));
        return user;
    }

    /** The remote ids of the user's sections, in order. */
    public static List<String> remoteids(User user) {
        List<String> ids = new ArrayList<>();
        for (Section section : user.sections) {
            ids.add(section.tocSection.remoteid);
        }
        return ids;
    }

    /** The remote ids of the sections in the state the server holds for the user. */
    List<String> serverSections() {
        List<String> ids = new ArrayList<>();
        for (JsonElement toc : server.state(UID).getAsJsonObject("data").getAsJsonArray("tocSections")) {
            ids.add(toc.getAsJsonObject().get("remoteid").getAsString());
        }
        return ids;
    }

    /** State data holding the sections, as another device would put it. */
    static JsonObject stateWith(String... remoteids) {
        JsonObject data = new JsonObject();
        data.add("tocSections", new JsonArray());
        for (String remoteid : remoteids) {
            JsonObject toc = new JsonObject();
            toc.addProperty("remoteid", remoteid);
            data.getAsJsonArray("tocSections").add(toc);
        }
        return data;
    }

    /** A service account as the server lists it. */
    public static JsonObject service(String service, String userid, boolean subscribed) {
        JsonObject account = new JsonObject();
        account.addProperty("service", service);
        account.addProperty("userid", userid);
        account.addProperty("subscribed", subscribed);
        return account;
    }

    /** Has the user fetch its info from the server and waits for the answer. */
    public static void fetchUserInfo(User user) {
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        user.fetchUserInfo(new Flap.TypedResultObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                answers.add("success");
            }

            @Override
            public void onFailure(String message) {
                answers.add("failure");
            }
        });
        try {
            assertEquals("success", answers.poll(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads the user's pending state now; true when the server took it. */
    public static boolean sync(final User user) {
        return await(user, new Runnable() {
            @Override
            public void run() {
                user.scheduleDelayedUpload(0);
            }
        }, User.Message.SYNC_SUCCEEDED, User.Message.SYNC_FAILED)[0] == User.Message.SYNC_SUCCEEDED;
    }

    /** Runs the action and waits for the first of the messages from the user; returns it and its argument. */
    static Object[] await(User user, Runnable action, final User.Message... messages) {
        final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        Observer<User, User.Message, Object> observer = new Observer<User, User.Message, Object>() {
            @Override
            public void update(User u, User.Message message, Object arg) {
                for (User.Message m : messages) {
                    if (m == message) {
                        heard.add(new Object[]{message, arg});
                    }
                }
            }
        };
        user.addObserver(observer);
        try {
            action.run();
            for (int i = 0; i < 1000; i++) {
                Object[] got = heard.poll(10, TimeUnit.MILLISECONDS);
                if (got != null) {
                    return got;
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            throw new AssertionError("no " + Arrays.toString(messages));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            user.removeObserver(observer);
        }
    }

    /** Waits until the condition holds, letting the background queue and the main looper run meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** Lets the queued background work, then the main looper's work, run. */
    public static void idle() {
        try {
            FlipboardManager.instance.backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
