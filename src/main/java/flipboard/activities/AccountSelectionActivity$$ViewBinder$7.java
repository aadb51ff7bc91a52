package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.AccountHelper;

/**
 * Handles the form's submit button: logs in with the e-mail (or user name) and password, or in sign-up mode makes
 * the account with the e-mail, name and password. A form filled from Smart Lock carries its ID token along.
 */
class AccountSelectionActivity$$ViewBinder$7 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$7(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        AccountSelectionActivity activity = this.val$target;
        AccountHelper.UserCredential credential = new AccountHelper.UserCredential(activity.emailField.getText().toString().trim(),
                activity.usernameField.getText().toString().trim(), activity.passwordField.getText().toString(),
                activity.credentialId, activity.credentialId != null);
        activity.showProgressDialog();
        if (activity.loginOnly) {
            AccountHelper.loginWithCredential(credential, activity);
        } else {
            AccountHelper.createAccount(credential, activity.navFrom, activity);
        }
    }
}
