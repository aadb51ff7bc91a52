package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.app.flipping.FlipTransitionViews;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.ActivityUtil;

class SectionFragment$13$2 extends FLDialogAdapter {
    final SectionFragment$13 outer;

    SectionFragment$13$2(SectionFragment$13 parent) {
        this.outer = parent;
    }

    /**
     * The positive button opens the invited section only while the section is not loaded. Once it
     * is loaded, the click does nothing here.
     */
    @Override
    public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
        if (!this.outer.sectionFragment.section.isLoaded()) {
            super.onPositiveButtonClicked(dialogFragment);
            ActivityUtil.openSection(this.outer.activity, this.outer.invite.remoteid, "invite");
        }
    }

    /**
     * After the section has loaded, dismissing resets the flip pages, if they exist.
     */
    @Override
    public final void onDismissed(DialogFragment dialogFragment) {
        if (this.outer.sectionFragment.section.isLoaded()) {
            FlipTransitionViews flipViews = this.outer.sectionFragment.flipViews;
            if (flipViews != null) {
                flipViews.resetPages();
            }
        }
    }
}
