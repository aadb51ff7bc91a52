package flipboard.activities;

import android.content.DialogInterface;

/**
 * The privacy dialog was cancelled: the switch goes back to the profile's privacy.
 */
class UpdateAccountActivity$9 implements DialogInterface.OnCancelListener {
    final UpdateAccountActivity activity;

    UpdateAccountActivity$9(UpdateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.privateProfileSwitch.toggle();
    }
}
