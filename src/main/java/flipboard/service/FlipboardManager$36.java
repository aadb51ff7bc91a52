package flipboard.service;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import flipboard.toolbox.usage.UsageEvent;

import java.io.IOException;

/**
 * Submits the app-enter usage event, with the advertising id attached when it can be read.
 */
class FlipboardManager$36 implements Runnable {
    final /* synthetic */ FlipboardManager this$0;
    final /* synthetic */ String val$targetId;

    FlipboardManager$36(FlipboardManager this$0, String targetId) {
        this.this$0 = this$0;
        this.val$targetId = targetId;
    }

    @Override
    public void run() {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app);
        event.set(UsageEvent.CommonEventData.target_id, this.val$targetId);
        try {
            // getAdvertisingIdInfo blocks and must not be called on the main thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.this$0.appContext);
            event.set("ads_tracking_id", adInfo.getId());
            event.set("limit_ads_tracking", Boolean.valueOf(adInfo.isLimitAdTrackingEnabled()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            this.this$0.playServicesUnavailable = true;
        }
        if (this.this$0.navFrom != null) {
            event.set(UsageEvent.CommonEventData.nav_from, this.this$0.navFrom);
            // navFrom is cleared after use, so it goes on only one enter event.
            this.this$0.navFrom = null;
        }
        event.submit();
    }
}
