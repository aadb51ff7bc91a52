package flipboard.util;

import java.util.concurrent.atomic.AtomicBoolean;

import flipboard.model.UserInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signing in to the app's own account, or making one: with an e-mail or user name and a password, or with the
 * token of a service the person signed in to (Google, Facebook, Account Kit, WeChat, Samsung). The signed-in
 * account becomes the app's user as a login makes it (FlipboardManager.LoginObserver); the listener hears the end
 * on the main thread, once.
 */
public class AccountHelper {

    /** How a person signs in; a service's method has the service's name. */
    public enum SignInMethod {
        flipboard, googleplus, facebook, facebookaccountkit, wechat, twitter, samsung
    }

    public interface LoginResultListener {
        /** existingUser: the person signed in to an account they had. */
        void onLoginSuccess(SignInMethod signInMethod, boolean existingUser, UserCredential credential);

        /** The server's text, or null. */
        void showError(String serverError);
    }

    /** What a person signs in with: an e-mail or user name and a password, or an ID token, and whether Smart Lock gave it. */
    public static class UserCredential {
        public final String email;
        public final String username;
        public final String password;
        public final String idToken;
        public final boolean fromSmartLock;

        public UserCredential(String email, String username, String password, String idToken, boolean fromSmartLock) {
            this.email = email;
            this.username = username;
            this.password = password;
            this.idToken = idToken;
            this.fromSmartLock = fromSmartLock;
        }
    }

    /** Signs in with the e-mail (or the user name) and the password. */
    public static void loginWithCredential(UserCredential credential, LoginResultListener listener) {
        String name = credential.email != null ? credential.email : credential.username;
        FlipboardManager.instance.login(name, credential.password, reporter(SignInMethod.flipboard, true, credential, listener));
    }

    /** Makes a new account with the e-mail, the name and the password, and signs in to it; from names where the person came from. */
    public static void createAccount(UserCredential credential, String from, LoginResultListener listener) {
        Observable<UserInfo> reply = FlapClient.getClient().connect(credential.email, credential.username, credential.password, null, from,
                credential.idToken);
        signIn(reply, reporter(SignInMethod.flipboard, false, credential, listener));
    }

    /**
     * Signs in to the account that the service's token stands for (loginOnly), or makes one with it. The server knows
     * the service's name ("googleplus", "facebook", ...), which is the sign-in method's too.
     */
    public static void loginWithToken(String service, String token, boolean loginOnly, LoginResultListener listener) {
        Observable<UserInfo> reply = loginOnly ? FlapClient.getClient().loginWithSsoToken(service, token, null)
                : FlapClient.getClient().connectWithSsoToken(service, token, null);
        signIn(reply, reporter(SignInMethod.valueOf(service), loginOnly, null, listener));
    }

    /** As loginWithToken; the server knows the person by the token, which the service gave for its user userId. */
    public static void loginWithTokenAndUserId(String service, String token, String userId, boolean loginOnly, LoginResultListener listener) {
        Log.main.info("%s sign-in of its user %s", service, userId);
        loginWithToken(service, token, loginOnly, listener);
    }

    /** The account the reply names becomes the app's user, as a login's does. */
    private static void signIn(Observable<UserInfo> reply, Observer<FlipboardManager, FlipboardManager.LoginMessage, String> observer) {
        final FlipboardManager.LoginObserver login = new FlipboardManager.LoginObserver(FlipboardManager.instance, observer);
        reply.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<UserInfo>() {
            @Override
            public void onNext(UserInfo info) {
                if (info.success) {
                    login.onSuccess(info);
                } else {
                    login.onFailure(info.errorcode, info.errormessage);
                }
            }

            @Override
            public void onError(Throwable e) {
                login.onFailure(0, e.getMessage());
            }
        });
    }

    /** Tells the listener, on the main thread, how the login ended: the first message only. */
    private static Observer<FlipboardManager, FlipboardManager.LoginMessage, String> reporter(final SignInMethod method, final boolean existingUser,
                                                                                          final UserCredential credential, final LoginResultListener listener) {
        final AtomicBoolean reported = new AtomicBoolean();
        return new Observer<FlipboardManager, FlipboardManager.LoginMessage, String>() {
            @Override
            public void update(FlipboardManager manager, final FlipboardManager.LoginMessage message, final String text) {
                if (reported.compareAndSet(false, true)) {
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (message == FlipboardManager.LoginMessage.SUCCEEDED) {
                                listener.onLoginSuccess(method, existingUser, credential);
                            } else {
                                listener.showError(text);
                            }
                        }
                    });
                }
            }
        };
    }
}
