package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.Magazine;

/**
 * Confirm dialog for removing a contributor. Only the positive button acts: it removes the
 * contributor named by key and commentary. Other dismissals change nothing.
 */
class SectionFragment$65 extends FLDialogAdapter {
    final String key;
    final Commentary commentary;
    final SectionFragment sectionFragment;
    final Magazine magazine;

    SectionFragment$65(SectionFragment sectionFragment, String str, Commentary commentary, Magazine magazine) {
        this.sectionFragment = sectionFragment;
        this.key = str;
        this.commentary = commentary;
        this.magazine = magazine;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
        this.sectionFragment.section.removeContributor(this.key, this.commentary, new SectionFragment$65$1(this));
    }
}
