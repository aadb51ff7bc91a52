package flipboard.toolbox;

import java.io.File;
import java.net.URLConnection;

/**
 * Helpers for what is sent and fetched over HTTP.
 */
public class HttpUtil {

    /** The file's MIME type as its name's extension tells it ("text/plain" for a .txt file), or null. */
    public static String getMimeType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
