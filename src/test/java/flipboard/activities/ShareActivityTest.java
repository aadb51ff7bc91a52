/*
 * Sends ShareActivity ACTION_SEND intents carrying text, a stream URI or both, then idles the
 * rule's background work. Before each test, user "42" gets the app's own service and a "Gadgets"
 * magazine. flip() can then find that magazine in the bottom sheet, click it, wait for the
 * activity to finish and read the last sourceURL the server recorded for it. Other cases check the
 * started compose screen, toasts, the background and the preview image.
 */
package flipboard.activities;

import static flipboard.StartApp.find;
import static flipboard.service.ServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import flipboard.app.R;
import flipboard.service.ServerRule;
import standin.server.FlapServer;

/** What another app shares, through ShareActivity as Robolectric starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    static final String PAGE = "https://tech.example.com/technology/1";

    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * Id returned by addMagazine; flip() uses it to read the items the server holds for that
     * magazine.
     */
    String magazine;

    /** A user with the app's own account and one magazine. */
    @Before
    public void signIn() {
        rule.server.addService("42", ServerRule.service("flipboard", "42", true));
        magazine = rule.server.addMagazine("42", "Gadgets");
        // Loads the service and the magazine into the user, so the sheet can list "Gadgets".
        ServerRule.fetchUserInfo(rule.user("topic/technology"));
    }

    static ShareActivity share(String text, Uri stream) {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, stream);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Lets the requests the activity started in the background finish before the test makes
        // assertions.
        ServerRule.idle();
        return activity;
    }

    /** Waits for the flip-into sheet, flips into the magazine; returns the address the stand-in got. */
    String flip(ShareActivity activity) {
        // The sheet fills asynchronously, so the test polls until the magazine row exists before
        // clicking it.
        waitFor(() -> find(activity.bottomSheet, "Gadgets") != null);
        find(activity.bottomSheet, "Gadgets").performClick();
        waitFor(activity::isFinishing);
        JsonArray flipped = rule.server.items(magazine);
        // The last element is the newest flip; if nothing was flipped, get(-1) throws
        // IndexOutOfBoundsException.
        return flipped.get(flipped.size() - 1).getAsJsonObject().get("sourceURL").getAsString();
    }

    static String toast() {
        // Assumes the latest toast's view is a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static String startedActivity() {
        // Reads the application-wide queue, so it sees activities started by any activity, and it
        // consumes that entry.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLinkInTheTextOpensTheSheetWithThePagesImageAndTheFlipReachesTheServer() {
        ShareActivity activity = share("Look at this " + PAGE + " today", null);
        // The preview becomes a BitmapDrawable only after the page's image has loaded.
        waitFor(() -> activity.previewImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(activity.getResources().getColor(R.color.black_translucent_80), ((ColorDrawable) activity.background.getBackground()).getColor());
        assertEquals(PAGE, flip(activity));
        assertEquals("Flipped into Gadgets", toast());
    }

    @Test
    public void textWithoutALinkGoesToCompose() {
        ShareActivity activity = share("Just some words", null);
        // Text without a link is passed to compose unchanged, and the share screen finishes.
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("Just some words", compose.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLocalImageOpensTheSheetWithoutPreviewAndIsUploadedBeforeItsFlipped() throws IOException {
        File photo = File.createTempFile("photo", ".png");
        byte[] picture;
        try (InputStream in = FlapServer.class.getResourceAsStream("images/news-1.png")) {
            picture = in.readAllBytes();
        }
        Files.write(photo.toPath(), picture);
        ShareActivity activity = share(null, Uri.fromFile(photo));
        // A local image gets neither the translucent background nor a preview.
        assertNull(activity.background.getBackground());
        assertNull(activity.previewImage.getDrawable());
        String address = flip(activity);
        // The flip must carry the server's image address, so the file was uploaded first; reading
        // that address must return the same bytes.
        assertTrue(address, address.startsWith(rule.server.url() + "v1/image/1?width=60&height=40"));
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void aTextFileIsReadTo10000CharactersEndingInAnEllipsis() throws IOException {
        File notes = File.createTempFile("notes", ".txt");
        try (FileWriter writer = new FileWriter(notes)) {
            // 9967 x's, a space and the 37-character page give 10005 characters. The read keeps
            // 9999 of them and adds "…", which cuts the link after its first 31 characters.
            writer.write(new String(new char[9967]).replace('\0', 'x') + " " + PAGE);
        }
        ShareActivity activity = share(null, Uri.fromFile(notes));
        assertEquals("https://tech.example.com/techno…", flip(activity));
    }

    @Test
    public void refusals_aFileOfTheAppsOwnFolderAnImageAddressWithASchemeAndALinkTheServerRefuses() throws IOException {
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "own.txt");
        // Makes sure the data folder exists before the file is written.
        own.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(own)) {
            writer.write(PAGE);
        }
        // A file from the app's own data folder is not read as a link; the share falls back to
        // compose.
        ShareActivity activity = share(null, Uri.fromFile(own));
        assertEquals(ComposeActivity.class.getName(), startedActivity());

        String error = activity.getString(R.string.network_error_message);
        // An image address with a non-file scheme shows the network error toast and finishes.
        activity = share(null, Uri.parse("ftp://example.org/photo.png"));
        assertTrue(activity.isFinishing());
        assertEquals(error, toast());

        // Clears the previous toast, so the check below can only match a toast from this share.
        ShadowToast.reset();
        // The server refuses the link in this text; the activity finishes with the error toast and
        // never shows the sheet.
        ShareActivity refused = share("see example.com", null);
        waitFor(refused::isFinishing);
        assertEquals(error, toast());
        assertFalse(refused.bottomSheet.isSheetShowing());
    }
}
