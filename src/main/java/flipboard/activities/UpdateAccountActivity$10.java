package flipboard.activities;

import android.content.DialogInterface;

/**
 * The privacy dialog's cancel button: the switch goes back to the profile's privacy.
 */
class UpdateAccountActivity$10 implements DialogInterface.OnClickListener {
    final UpdateAccountActivity activity;

    UpdateAccountActivity$10(UpdateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.privateProfileSwitch.toggle();
    }
}
