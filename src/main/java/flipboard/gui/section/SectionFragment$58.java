package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.toolbox.Observer;

/**
 * Listens to the ad manager. Only AD_RECEIVED is acted on, and extra must then be the Ad.
 * Placement is posted to the UI thread.
 */
class SectionFragment$58 implements Observer {
    final SectionFragment sectionFragment;

    SectionFragment$58(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void update(Object sender, Object what, Object extra) {
        if (((FLAdManager.Message) what) == FLAdManager.Message.AD_RECEIVED) {
            this.sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$58$1(this, (Ad) extra));
        }
    }
}
