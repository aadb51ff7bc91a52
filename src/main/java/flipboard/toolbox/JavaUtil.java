package flipboard.toolbox;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Small helpers over strings, lists, numbers and the maps JSON is read into.
 */
public class JavaUtil {

    /** Null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean anyNull(Object... objects) {
        for (Object o : objects) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The map under the key, or null when there is none or it is not a map. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** The boolean under the key, or the default when there is none or it is not a boolean. */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean otherwise) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Boolean ? (Boolean) value : otherwise;
    }

    /** The string under the key, or null when there is none or it is not a string. */
    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof String ? (String) value : null;
    }
}
