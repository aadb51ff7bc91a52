package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequest;

import flipboard.app.FlipboardApplication;
import flipboard.service.GoogleApiHelper;
import flipboard.service.CredentialRequestCallback;
import flipboard.util.AccountHelper;

/**
 * Handles the email/Flipboard sign-in button. Where possible it tries Smart Lock first and falls
 * back to the manual form.
 */
class AccountSelectionActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$1(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        final AccountSelectionActivity activity = this.val$target;
        // Set before any branch runs, including the ones that only open the local form.
        activity.externalAuthInProgress = true;
        AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.flipboard);
        // With Smart Lock disabled or no Google helper, go straight to the form.
        if (FlipboardApplication.smartLockDisabled || activity.googleApiHelper == null) {
            activity.showCredentialForm(null);
        } else if (activity.loginOnly) {
            GoogleApiHelper helper = activity.googleApiHelper;
            GoogleApiHelper.CredentialResultCallback callback = new GoogleApiHelper.CredentialResultCallback() {
                @Override
                public final void onCredentialRetrieved(AccountHelper.UserCredential credential) {
                    activity.showProgressDialog();
                    AccountHelper.loginWithCredential(credential, activity);
                }

                @Override
                public final void onCredentialUnavailable() {
                    // No stored credential: try the email hint picker, and show the blank form if
                    // the picker cannot be shown.
                    if (!activity.googleApiHelper.showCredentialHint(activity, false)) {
                        activity.showCredentialForm(null);
                    }
                }
            };
            if (helper.apiClient == null) {
                callback.onCredentialUnavailable();
            } else {
                // Request the user's stored password credentials
                CredentialRequest.Builder builder = new CredentialRequest.Builder();
                builder.passwordLoginSupported = true;
                if (builder.accountTypes == null) {
                    builder.accountTypes = new String[0];
                }
                if (!builder.passwordLoginSupported && builder.accountTypes.length == 0) {
                    throw new IllegalStateException("At least one authentication method must be specified");
                }
                CredentialRequest request = new CredentialRequest(builder, (byte) 0);
                Auth.CredentialsApi.request(helper.apiClient, request).setResultCallback(new CredentialRequestCallback(helper, callback, activity));
            }
        } else if (!activity.googleApiHelper.showCredentialHint(activity, true)) {
            activity.showCredentialForm(null);
        }
    }
}
