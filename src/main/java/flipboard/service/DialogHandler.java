/*
 * Builds the app's standard error dialog, with a title, a message and an OK button that only
 * closes it, and has the activity show it; when asked, the activity finishes once the dialog is
 * dismissed.
 */
package flipboard.service;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;

/**
 * The app's standard dialogs.
 */
public class DialogHandler {

    /** An error with an OK button; with finishOnDismiss the screen closes after it. */
    public static void showErrorDialog(final FlipboardActivity activity, String title, String message, final boolean finishOnDismiss) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null);
        if (finishOnDismiss) {
            // The listener is set on dismissal rather than on OK, so the screen closes however the
            // dialog goes away.
            builder.params.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        activity.showAlertDialog(builder);
    }
}
