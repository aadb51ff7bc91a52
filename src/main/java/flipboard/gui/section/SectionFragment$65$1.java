package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

/**
 * Result of removing a contributor from the magazine section.
 */
class SectionFragment$65$1 implements Flap.TypedResultObserver {
    final SectionFragment$65 outer;

    SectionFragment$65$1(SectionFragment$65 parent) {
        this.outer = parent;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Magazines are refreshed first on every success, before deciding between reloading and
        // closing.
        FlipboardManager.instance.user.fetchMagazinesFromServer();
        // If the magazine is still visible, the section reloads. Otherwise the screen is closed.
        if (this.outer.magazine.isMagazineVisible()) {
            this.outer.sectionFragment.section.fetchNew(true);
            return;
        }
        FlipboardActivity activity = (FlipboardActivity) this.outer.sectionFragment.getActivity();
        // The callback can arrive after the activity is gone or inactive; in that case nothing is
        // done.
        if (activity != null && activity.isActive) {
            FlipboardManager.instance.runOnUiThread(new SectionFragment$65$1$1(this, activity));
        }
    }

    @Override
    public final void onFailure(String result) {
        FlipboardActivity activity = (FlipboardActivity) this.outer.sectionFragment.getActivity();
        // Same guard as on success: no toast once the activity is gone or inactive.
        if (activity != null && activity.isActive) {
            FLToast.showError(activity, activity.getString(2131427934));
        }
    }
}
