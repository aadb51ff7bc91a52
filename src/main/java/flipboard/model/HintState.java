package flipboard.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which hints were shown: each hint's metric, 1 once it was shown.
 */
public class HintState {
    private final Map<String, Integer> metrics = new HashMap<>();

    public void setMetric(String hint, int value) {
        metrics.put(hint, value);
    }

    public boolean isHintAlreadyShown(String hint) {
        Integer value = metrics.get(hint);
        return value != null && value > 0;
    }
}
