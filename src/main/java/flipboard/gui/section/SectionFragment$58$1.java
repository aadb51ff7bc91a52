package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Load;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Places one ad delivered by the ad manager; posted to the UI thread by the AD_RECEIVED observer.
 */
class SectionFragment$58$1 implements Runnable {
    final Ad advert;
    final SectionFragment$58 outer;

    SectionFragment$58$1(SectionFragment$58 parent, Ad ad) {
        this.outer = parent;
        this.advert = ad;
    }

    @Override
    public void run() {
        // Native ads the user has hidden are dropped without a trace. Non-native ads are treated
        // as full-page ads and go into the fragment's full-page slot.
        if (this.advert.isNative()) {
            if (!FlipboardManager.instance.user.isItemMuted(this.advert.item)) {
                // Native ads with no item, or whose item is not a promoted video, are placed at
                // once.
                if (this.advert.item == null || !this.advert.item.isPromotedVideo()) {
                    this.outer.sectionFragment.placeAd(this.advert);
                    return;
                }
                SectionFragment fragment = this.outer.sectionFragment;
                Ad ad = this.advert;
                // A promoted video with no poster (its image) or no video URL is still placed, and
                // the case is counted as an unwanted event.
                if (ad.item.image == null || ad.item.videoURL == null) {
                    FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "promoted_video_null_while_placing");
                    fragment.placeAd(ad);
                    return;
                }
                // Download the promoted video before placing the ad
                Load.with(fragment.getContext()).load(ad.item.videoURL).downloadFile().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SectionFragment$59(fragment, ad));
                return;
            }
            return;
        }
        FLAdManager.log.info("full page ad received with offset %s", Integer.valueOf(this.advert.min_pages_before_shown));
        this.outer.sectionFragment.placeFullPageAd(this.outer.sectionFragment.fullPageAdSlot = this.advert);
    }
}
