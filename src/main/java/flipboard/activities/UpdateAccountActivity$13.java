package flipboard.activities;

import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

/**
 * Hears how saving the profile ended (FlipboardManager.AccountUpdateObserver) and has the screen show it, on the
 * main thread (UpdateAccountActivity$13$1), with the values that were sent.
 */
class UpdateAccountActivity$13 implements Observer<FlipboardManager, FlipboardManager.UpdateAccountMessage, Object> {
    final UpdateAccountActivity activity;
    final String screenname;
    final String name;
    final String description;
    final String profileImage;
    final FLProgressDialog dialog;

    UpdateAccountActivity$13(UpdateAccountActivity activity, String screenname, String name, String description, String profileImage,
                             FLProgressDialog dialog) {
        this.activity = activity;
        this.screenname = screenname;
        this.name = name;
        this.description = description;
        this.profileImage = profileImage;
        this.dialog = dialog;
    }

    @Override
    public void update(FlipboardManager manager, FlipboardManager.UpdateAccountMessage message, Object payload) {
        manager.runOnUiThread(new UpdateAccountActivity$13$1(this, message, payload));
    }
}
