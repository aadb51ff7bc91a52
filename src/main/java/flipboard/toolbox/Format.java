package flipboard.toolbox;

import java.util.Locale;

/**
 * printf-style formatting with one fixed locale, so numbers in logs and messages read the same on every device.
 */
public class Format {

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
