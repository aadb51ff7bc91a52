package flipboard.gui.section;

import flipboard.gui.dialog.FLAlertDialogFragment;

/**
 * Shows a dialog of the invite's result, on the main thread, while the screen is still there.
 */
class SectionFragment$13$3 implements Runnable {
    final SectionFragment$13 outer;
    final FLAlertDialogFragment dialog;

    SectionFragment$13$3(SectionFragment$13 parent, FLAlertDialogFragment dialog) {
        this.outer = parent;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (this.outer.activity.isActive) {
            this.dialog.show(this.outer.activity, "invite_result");
        }
    }
}
