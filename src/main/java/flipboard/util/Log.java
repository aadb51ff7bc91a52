/*
 * Writes named log messages to Android's log at five priorities, from debug through assert for
 * fatal. Every level method goes through println with the log's name as the tag.
 */
package flipboard.util;

import flipboard.toolbox.Format;

/**
 * A named log: messages are formatted printf-style (only when arguments are given) and written to Android's
 * log under the log's name.
 */
public class Log {

    /**
     * The shared log used by code without a log of its own, such as Load.
     */
    public static final Log main = getLog("main");

    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(String name) {
        return new Log(name);
    }

    public void debug(String format, Object... args) {
        println(android.util.Log.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        println(android.util.Log.INFO, format, args);
    }

    public void warning(String format, Object... args) {
        println(android.util.Log.WARN, format, args);
    }

    public void error(String format, Object... args) {
        println(android.util.Log.ERROR, format, args);
    }

    public void fatal(String format, Object... args) {
        println(android.util.Log.ASSERT, format, args);
    }

    private void println(int priority, String format, Object... args) {
        // With no arguments the text is passed on unchanged, so info("100%") prints "100%"; only
        // with arguments does Format.format process the text.
        android.util.Log.println(priority, name, args.length == 0 ? format : Format.format(format, args));
    }
}
