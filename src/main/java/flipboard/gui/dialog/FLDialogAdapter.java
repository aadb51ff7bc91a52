package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * What an FLAlertDialogFragment tells its listener. Every callback does nothing here, so a listener
 * overrides only the ones it needs.
 */
public abstract class FLDialogAdapter {

    public void onPositiveButtonClicked(DialogFragment dialog) {
    }

    public void onNegativeButtonClicked(DialogFragment dialog) {
    }

    /** The person picked the item at this index of a single-choice list. */
    public void onSingleChoiceItemClick(DialogFragment dialog, int which) {
    }

    /** Closed by back or a tap outside it, with no button. */
    public void onCancelled(DialogFragment dialog) {
    }

    /** Closed in any way; comes after the callback of the button, if any. */
    public void onDismissed(DialogFragment dialog) {
    }
}
