package flipboard.io;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

/**
 * Keeps each section's items as JSON in a file of the app's cache folder, named after the section's remote id,
 * so that a section shows its items before the server answers.
 */
public class SectionDataCache {

    static final Log log = Log.getLog("cache");

    /** Writes the section's items; a section without items leaves the cache as it is. */
    public static void save(Section section) {
        if (section.items == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(section))) {
            out.write(JsonSerializationWrapper.toJson(section.items).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.warning("could not cache %s: %s", section, e);
        }
    }

    /** The cached items of the section, or null when none are cached. */
    public static List<FeedItem> load(Section section) {
        File file = file(section);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return JsonSerializationWrapper.readJson(in, new TypeDescriptor<List<FeedItem>>() {});
        } catch (IOException e) {
            log.warning("could not read the cache of %s: %s", section, e);
            return null;
        }
    }

    public static void delete(Section section) {
        file(section).delete();
    }

    private static File file(Section section) {
        File dir = new File(FlipboardManager.instance.appContext.getCacheDir(), "sections");
        dir.mkdirs();
        return new File(dir, Uri.encode(section.tocSection.remoteid));
    }
}
