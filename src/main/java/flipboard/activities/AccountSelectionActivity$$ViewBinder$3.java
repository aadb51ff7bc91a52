package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.auth.api.Auth;

import flipboard.util.AccountHelper;

/**
 * Handles the Google button: Google sign-in's screen starts, and its result comes back in onActivityResult with
 * request code 132.
 */
class AccountSelectionActivity$$ViewBinder$3 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$3(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        AccountSelectionActivity activity = this.val$target;
        activity.externalAuthInProgress = true;
        AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.googleplus);
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(activity.googleApiHelper.apiClient), 132);
    }
}
