package flipboard.toolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects for reuse, by key: obtain hands back one recycled under the key, or null when there is none;
 * recycle keeps at most maxPerKey objects a key and drops the rest.
 */
public class RecycleBin<K> {

    private final Map<K, List<Object>> bins;
    private final int maxPerKey;

    public RecycleBin(int keys, int maxPerKey) {
        this.bins = new HashMap<>(keys);
        this.maxPerKey = maxPerKey;
    }

    public synchronized <T> T obtain(K key, Class<T> type) {
        List<Object> bin = bins.get(key);
        return bin == null || bin.isEmpty() ? null : type.cast(bin.remove(bin.size() - 1));
    }

    public synchronized void recycle(K key, Object object) {
        List<Object> bin = bins.get(key);
        if (bin == null) {
            bin = new ArrayList<>(maxPerKey);
            bins.put(key, bin);
        }
        if (bin.size() < maxPerKey) {
            bin.add(object);
        }
    }
}
