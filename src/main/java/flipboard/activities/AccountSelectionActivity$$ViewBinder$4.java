package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;

import flipboard.service.FacebookApiHelper;
import flipboard.service.FacebookApiHelper$1;
import flipboard.util.AccountHelper;

import java.util.List;

/**
 * Handles the Facebook button. The token or failure arrives through the handler below.
 */
class AccountSelectionActivity$$ViewBinder$4 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$4(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        final AccountSelectionActivity activity = this.val$target;
        activity.externalAuthInProgress = true;
        AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.facebook);
        FacebookApiHelper helper = activity.facebookApiHelper;
        FacebookApiHelper.LoginResultHandler handler = new FacebookApiHelper.LoginResultHandler() {
            @Override
            public final void onTokenReceived(String accessToken) {
                activity.showProgressDialog();
                AccountHelper.loginWithToken("facebook", accessToken, activity.loginOnly, activity);
            }

            @Override
            public final void onLoginFailed() {
                // A null message makes showError use the default server error text.
                activity.showError(null);
            }
        };
        FacebookApiHelper$1 facebookCallback = new FacebookApiHelper$1(helper, handler);
        // Registered on the helper's callback manager, which onActivityResult feeds for every
        // request code.
        LoginManager.getInstance().registerCallback(helper.callbackManager, facebookCallback);
        LoginManager manager = LoginManager.getInstance();
        List<String> permissions = helper.readPermissions;
        LoginManager.a(permissions);
        LoginClient.Request request = manager.b(permissions);
        manager.a(new LoginManager.ActivityStartActivityDelegate(activity), request);
    }
}
