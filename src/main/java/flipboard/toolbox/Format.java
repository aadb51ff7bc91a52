package flipboard.toolbox;

import java.util.List;
import java.util.Locale;

/**
 * printf-style formatting with one fixed locale, so numbers in logs and messages read the same on every device.
 */
public class Format {

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** The items joined with " \u2022 ", in the format's one place. */
    public static String format(String format, List<?> items) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            joined.append(joined.length() > 0 ? " \u2022 " : "").append(item);
        }
        return format(format, joined.toString());
    }
}
