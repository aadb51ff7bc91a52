package flipboard.toolbox;

/**
 * Small helpers over plain Java values.
 */
public class JavaUtil {

    /** The value, moved into [min, max]. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
