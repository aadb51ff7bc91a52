package flipboard.service;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook login: the SDK's callback manager, which the sign-in screen hands its results, and the permissions a
 * login asks for.
 */
public class FacebookApiHelper {
    public final CallbackManager callbackManager = CallbackManager.Factory.create();
    public final List<String> readPermissions = Arrays.asList("public_profile", "email");

    /** How a Facebook login ended. */
    public interface LoginResultHandler {
        void onTokenReceived(String accessToken);

        void onLoginFailed();
    }

    /**
     * Hands the end of a Facebook login to the handler: the access token, or a failure. A person who backs out of it
     * is left where they were.
     */
    public static class LoginCallback implements FacebookCallback<LoginResult> {
        final FacebookApiHelper.LoginResultHandler handler;

        public LoginCallback(FacebookApiHelper.LoginResultHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void onSuccess(LoginResult result) {
            handler.onTokenReceived(result.getAccessToken().getToken());
        }

        @Override
        public final void onCancel() {
        }

        @Override
        public final void onError(FacebookException error) {
            handler.onLoginFailed();
        }
    }
}
