package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

import java.io.File;

/**
 * Finishes a promoted-video ad after its download. The ad is placed whether the download succeeds
 * or fails; only a failure is tracked, so a bad download never drops the ad.
 */
class SectionFragment$59 extends ObserverAdapter<File> {
    final Ad advert;
    final SectionFragment fragment;

    SectionFragment$59(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.advert = ad;
    }

    @Override
    public void onError(Throwable e) {
        FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable");
        this.fragment.placeAd(this.advert);
    }

    @Override
    public void onCompleted() {
        this.fragment.placeAd(this.advert);
    }
}
