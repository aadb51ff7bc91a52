package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;

import java.util.List;

/**
 * Watches the remote trending-searches file.
 */
class FlipboardManager$31 implements RemoteWatchedFile.Observer {
    final /* synthetic */ FlipboardManager this$0;

    FlipboardManager$31(FlipboardManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onLoaded(String path, byte[] data, boolean isCached) {
        // Each load, cached or fresh, replaces trendingSearches with the parsed list. Failures and
        // maintenance only log, so the previous list stays.
        this.this$0.trendingSearches = JsonSerializationWrapper.fromJson(data, new TypeDescriptor<List<String>>() {});
    }

    @Override
    public final void onFailed(String path) {
        FlipboardManager.log.warning("fail loading trendingSearches: %s", path);
    }

    @Override
    public final void onMaintenance(String path) {
        FlipboardManager.log.warning("fail loading trendingSearches, maintenance: %s", path);
    }
}
