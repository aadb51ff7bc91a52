package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.SamsungHelper;
import flipboard.util.AccountHelper;

/**
 * Handles the Samsung button: the Samsung account service first tells whether the person registered with it, in
 * onActivityResult with request code 134.
 */
class AccountSelectionActivity$$ViewBinder$5 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$5(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        AccountSelectionActivity activity = this.val$target;
        activity.externalAuthInProgress = true;
        AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.samsung);
        SamsungHelper.checkServiceRegistered(activity);
    }
}
