package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.service.AccountKitApiHelper;
import flipboard.util.AccountHelper;

/**
 * Handles the Account Kit button. The login result comes back in onActivityResult with request
 * code 131.
 */
class AccountSelectionActivity$$ViewBinder$2 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$2(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        AccountSelectionActivity activity = this.val$target;
        activity.externalAuthInProgress = true;
        AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.facebookaccountkit);
        AccountKitApiHelper.launchLogin(activity);
        // The launched login screen slides in from the right.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
