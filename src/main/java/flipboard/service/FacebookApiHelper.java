package flipboard.service;

import com.facebook.CallbackManager;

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
}
