package flipboard.activities;

import rx.functions.Action0;

class UpdateAccountActivity$5$2 implements Action0 {
    final UpdateAccountActivity$5 this$0;

    UpdateAccountActivity$5$2(UpdateAccountActivity$5 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void call() {
        // Ends the pending state so the helper text and save button reflect the finished check.
        this.this$0.activity.checkingScreenname = false;
        this.this$0.activity.updateScreennameHelper();
        this.this$0.activity.updateSaveButton();
    }
}
