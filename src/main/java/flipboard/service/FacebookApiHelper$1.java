package flipboard.service;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Hands the end of a Facebook login to the handler: the access token, or a failure. A person who backs out of it
 * is left where they were.
 */
public class FacebookApiHelper$1 implements FacebookCallback<LoginResult> {
    final /* synthetic */ FacebookApiHelper this$0;
    final /* synthetic */ FacebookApiHelper.LoginResultHandler val$handler;

    public FacebookApiHelper$1(FacebookApiHelper this$0, FacebookApiHelper.LoginResultHandler handler) {
        this.this$0 = this$0;
        this.val$handler = handler;
    }

    @Override
    public final void onSuccess(LoginResult result) {
        val$handler.onTokenReceived(result.getAccessToken().getToken());
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(FacebookException error) {
        val$handler.onLoginFailed();
    }
}
