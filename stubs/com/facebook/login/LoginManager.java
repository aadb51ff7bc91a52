/*
 * Stand-in for the Facebook SDK's LoginManager (the SDK needs the Facebook app and its servers). A login starts the
 * Facebook login screen (ACTION_LOGIN), which hands back RESULT_OK with the access token (extra "access_token"),
 * RESULT_CANCELED when the person backs out, or another result with an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** The request code of the login screen. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else {
                    callback.onError(new FacebookException("Facebook login failed"));
                }
            }
        });
    }

    /** The stand-in's login screen grants any permission. */
    public static void validateReadPermissions(List<String> permissions) {
    }

    public LoginClient.Request createLoginRequest(List<String> permissions) {
        return new LoginClient.Request(new ArrayList<>(permissions));
    }

    /** The login screen starts from the delegate's activity. */
    public void startLogin(ActivityStartActivityDelegate delegate, LoginClient.Request request) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(request.permissions));
        delegate.activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class ActivityStartActivityDelegate {
        final Activity activity;

        public ActivityStartActivityDelegate(Activity activity) {
            this.activity = activity;
        }
    }
}
