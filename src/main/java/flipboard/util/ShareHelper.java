package flipboard.util;

/**
 * Sharing and the magazines items are shared into: the log of that work.
 */
public class ShareHelper {

    public static final Log log = Log.getLog("share");
}
