package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class UpdateAccountActivity$13$1 implements Runnable {
    final UpdateAccountActivity$13 this$0;
    final FlipboardManager.UpdateAccountMessage val$message;
    final Object val$payload;

    UpdateAccountActivity$13$1(UpdateAccountActivity$13 this$0, FlipboardManager.UpdateAccountMessage message, Object payload) {
        this.this$0 = this$0;
        this.val$message = message;
        this.val$payload = payload;
    }

    @Override
    public void run() {
        switch (this.val$message) {
            // Copy the values that were sent into the local Flipboard profile so it matches what
            // the server accepted.
            case SUCCEEDED:
                Account account = FlipboardManager.instance.user.getAccountByService("flipboard");

                account.userService.screenname = this.this$0.screenname;
                account.userService.name = this.this$0.name;
                account.userService.description = this.this$0.description;
                account.userService.setProfileImage(this.this$0.profileImage);

                this.this$0.activity.dismissDialog((DialogInterface) this.this$0.dialog);
                Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_UPDATE");
                intent.putExtra("name", this.this$0.name);
                intent.putExtra("profile", this.this$0.profileImage);
                // Only receivers holding this permission get the broadcast.
                FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
                // -1 is Activity.RESULT_OK; the caller receives the same name and profile extras
                // as the broadcast.
                this.this$0.activity.setResult(-1, intent);
                this.this$0.activity.finish();
                this.this$0.activity.afterFinish();
                break;
            // Both failures share this path. The server text is shown only for FAILED_WITH_MESSAGE
            // with a non-null payload; otherwise a generic message appears.
            case FAILED_WITH_MESSAGE:
            case FAILED:
                String message = (String) this.val$payload;
                this.this$0.activity.dismissDialog((DialogInterface) this.this$0.dialog);
                this.this$0.activity.log.warning("failed to update account: %s", message);
                if (message != null && this.val$message == FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE) {
                    this.this$0.activity.getToaster().show(2130837979, message);
                } else {
                    this.this$0.activity.getToaster().show(2130837979, this.this$0.activity.getResources().getString(2131428159));
                }
                break;
        }
    }
}
