package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.service.Flap;
import flipboard.util.ShareHelper;

import java.util.Map;

class SectionFragment$48 implements Flap.TypedResultObserver {
    final SectionFragment sectionFragment;

    SectionFragment$48(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void onSuccess(Object result) {
        Map map = (Map) result;
        ShareHelper.log.debug("successfully reseted the cover - %s", map);
        // The refresh is posted to the main thread, and only when the host is a FeedActivity.
        // Other hosts just log the success.
        if (this.sectionFragment.getActivity() instanceof FeedActivity) {
            this.sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$48$1(this));
        }
    }

    /**
     * A failure is only logged, and nothing is shown to the user.
     */
    @Override
    public final void onFailure(String error) {
        ShareHelper.log.debug("reseting the magazine cover has failed %s", error);
    }
}
