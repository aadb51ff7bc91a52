package flipboard.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import android.net.Uri;

import flipboard.service.FlipboardManager;

/**
 * Downloads pages ahead of reading, into the app's cache folder, so that they open offline.
 */
public class Download {

    static final Log log = Log.getLog("download");

    /** Fetches the URL in the background unless it is cached; each download adds one to count and to numItems. */
    public static void download(final String url, final AtomicInteger count, final AtomicLong numItems) {
        final File dir = new File(FlipboardManager.instance.appContext.getCacheDir(), "downloads");
        final File file = new File(dir, Uri.encode(url));
        if (file.exists()) {
            return;
        }
        FlipboardManager.instance.runInBackground("download " + url, new Runnable() {
            @Override
            public void run() {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(Load.read(url));
                    count.incrementAndGet();
                    numItems.incrementAndGet();
                } catch (IOException e) {
                    log.warning("could not download %s: %s", url, e);
                    file.delete();
                }
            }
        });
    }
}
