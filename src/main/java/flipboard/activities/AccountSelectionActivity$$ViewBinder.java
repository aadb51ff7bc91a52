/*
 * Connects the account screen's views and resources to the activity and gives each button its
 * debounced listener. bind fills the fields from the layout, attaching each listener right after
 * its view is found. It then reads the username limit and the submit button's two text colors from
 * resources. Each of the six sign-in listeners sets externalAuthInProgress and logs the tap with
 * the screen's loginOnly mode before starting its flow. Their results come back through
 * AccountHelper calls that take the activity as callback, through onActivityResult request codes,
 * or through a subscription. The submit and forgot-password listeners serve the e-mail form.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequest;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.AccountKitApiHelper;
import flipboard.service.CredentialRequestCallback;
import flipboard.service.FacebookApiHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.GoogleApiHelper;
import flipboard.service.SamsungHelper;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.util.AccountHelper;
import flipboard.util.FlipboardUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AccountSelectionActivity$$ViewBinder<T extends AccountSelectionActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, Object targetObject, Object source) {
    AccountSelectionActivity target = (AccountSelectionActivity) targetObject;
    InnerUnbinder<AccountSelectionActivity> unbinder = new InnerUnbinder<>(target);
    target.viewFlipper = finder.castView(finder.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper'"), R.id.view_flipper, "field 'viewFlipper'");
    target.titleView = finder.castView(finder.findRequiredView(source, R.id.account_title, "field 'titleView'"), R.id.account_title, "field 'titleView'");
    target.hintView = finder.castView(finder.findRequiredView(source, R.id.account_hint, "field 'hintView'"), R.id.account_hint, "field 'hintView'");
    // The listeners get the activity itself and read its fields such as loginOnly, googleApiHelper
    // and credentialId when clicked, not at bind time. Those fields may therefore be set after
    // bind.
    target.primaryLoginButton = finder.castView(finder.findRequiredView(source, R.id.account_primary_button, "field 'primaryLoginButton' and method 'onPrimaryLogin'"), R.id.account_primary_button, "field 'primaryLoginButton'");
    target.primaryLoginButton.setOnClickListener(new PrimaryLoginListener(target));
    target.accountKitDivider = finder.findRequiredView(source, R.id.account_kit_divider, "field 'accountKitDivider'");
    target.accountKitButton = finder.findRequiredView(source, R.id.account_kit_button, "field 'accountKitButton' and method 'onAccountKitLogin'");
    target.accountKitButton.setOnClickListener(new AccountKitLoginListener(target));
    target.googleButton = finder.findRequiredView(source, R.id.account_google_button, "field 'googleButton' and method 'onGoogleLogin'");
    target.googleButton.setOnClickListener(new GoogleLoginListener(target));
    target.facebookButton = finder.findRequiredView(source, R.id.account_facebook_button, "field 'facebookButton' and method 'onFacebookLogin'");
    target.facebookButton.setOnClickListener(new FacebookLoginListener(target));
    target.samsungButton = finder.findRequiredView(source, R.id.account_samsung_button, "field 'samsungButton' and method 'onSamsungLogin'");
    target.samsungButton.setOnClickListener(new SamsungLoginListener(target));
    target.weChatButton = finder.findRequiredView(source, R.id.account_wechat_button, "field 'weChatButton' and method 'onWeChatLogin'");
    target.weChatButton.setOnClickListener(new WeChatLoginListener(target));
    target.emailField = finder.castView(finder.findRequiredView(source, R.id.account_email, "field 'emailField'"), R.id.account_email, "field 'emailField'");
    target.usernameField = finder.castView(finder.findRequiredView(source, R.id.account_username, "field 'usernameField'"), R.id.account_username, "field 'usernameField'");
    target.passwordField = finder.castView(finder.findRequiredView(source, R.id.account_password, "field 'passwordField'"), R.id.account_password, "field 'passwordField'");
    target.submitButton = finder.castView(finder.findRequiredView(source, R.id.account_submit_button, "field 'submitButton' and method 'onSubmit'"), R.id.account_submit_button, "field 'submitButton'");
    target.submitButton.setOnClickListener(new SubmitListener(target));
    target.forgotPasswordView = finder.castView(finder.findRequiredView(source, R.id.account_forgot_password, "field 'forgotPasswordView' and method 'onForgotPassword'"), R.id.account_forgot_password, "field 'forgotPasswordView'");
    target.forgotPasswordView.setOnClickListener(new ForgotPasswordListener(target));
    // Resources come from the finder's context for the source view. The two colors resolve against
    // that context's theme, so a themed color resource takes the theme's value.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Read once at bind; a later change to the resource reaches the activity only through another
    // bind.
    target.maxUsernameLength = res.getInteger(R.integer.max_username_length);
    target.enabledTextColor = Utils.getColor(res, context.getTheme(), R.color.account_submit_enabled);
    target.disabledTextColor = Utils.getColor(res, context.getTheme(), R.color.account_submit_disabled);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends AccountSelectionActivity> implements Unbinder {
    /**
     * Held only so a second unbind can be detected; clearing it changes nothing on the activity.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }

  /**
   * Handles the email/Flipboard sign-in button. Where possible it tries Smart Lock first and falls
   * back to the manual form.
   */
  static class PrimaryLoginListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    PrimaryLoginListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      final AccountSelectionActivity activity = this.target;
      // Set before any branch runs, including the ones that only open the local form.
      activity.externalAuthInProgress = true;
      // Logged as a Flipboard sign-in whichever branch follows: Smart Lock, the hint picker or the
      // plain form.
      AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.flipboard);
      // With Smart Lock disabled or no Google helper, go straight to the form.
      if (FlipboardApplication.smartLockDisabled || activity.googleApiHelper == null) {
        activity.showCredentialForm(null);
      } else if (activity.loginOnly) {
        GoogleApiHelper helper = activity.googleApiHelper;
        GoogleApiHelper.CredentialResultCallback callback = new GoogleApiHelper.CredentialResultCallback() {
          @Override
          public final void onCredentialRetrieved(AccountHelper.UserCredential credential) {
            // A retrieved credential shows the progress dialog before AccountHelper logs in, and
            // AccountHelper reports the outcome to the activity.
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
        // With no API client the lookup cannot run, so this takes the same path as a missing
        // credential: the hint picker first, then the blank form.
        if (helper.apiClient == null) {
          callback.onCredentialUnavailable();
        } else {
          // Request the user's stored password credentials
          CredentialRequest.Builder builder = new CredentialRequest.Builder();
          // Only password credentials are requested; no other account types are added.
          builder.passwordLoginSupported = true;
          // accountTypes is defaulted to an empty array so the length check reads a non-null
          // value. With passwordLoginSupported already true, the check passes.
          if (builder.accountTypes == null) {
            builder.accountTypes = new String[0];
          }
          if (!builder.passwordLoginSupported && builder.accountTypes.length == 0) {
            throw new IllegalStateException("At least one authentication method must be specified");
          }
          CredentialRequest request = new CredentialRequest(builder, (byte) 0);
          // The result arrives later, after doClick returns, and goes to CredentialRequestCallback
          // along with the helper, the callback above and the activity.
          Auth.CredentialsApi.request(helper.apiClient, request).setResultCallback(new CredentialRequestCallback(helper, callback, activity));
        }
      } else if (!activity.googleApiHelper.showCredentialHint(activity, true)) {
        activity.showCredentialForm(null);
      }
    }
  }

  /**
   * Handles the Account Kit button. The login result comes back in onActivityResult with request
   * code 131.
   */
  static class AccountKitLoginListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    AccountKitLoginListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      AccountSelectionActivity activity = this.target;
      activity.externalAuthInProgress = true;
      AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.facebookaccountkit);
      AccountKitApiHelper.launchLogin(activity);
      // The launched login screen slides in from the right.
      activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }

  /**
   * Handles the Google button: Google sign-in's screen starts, and its result comes back in onActivityResult with
   * request code 132.
   */
  static class GoogleLoginListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    GoogleLoginListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      AccountSelectionActivity activity = this.target;
      activity.externalAuthInProgress = true;
      AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.googleplus);
      // The plain startActivityForResult is used, not FlipboardActivity's listener-taking one. The
      // result is therefore handled only by the activity's own onActivityResult.
      activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(activity.googleApiHelper.apiClient), 132);
    }
  }

  /**
   * Handles the Facebook button. The token or failure arrives through the handler below.
   */
  static class FacebookLoginListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    FacebookLoginListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      final AccountSelectionActivity activity = this.target;
      activity.externalAuthInProgress = true;
      AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.facebook);
      FacebookApiHelper helper = activity.facebookApiHelper;
      FacebookApiHelper.LoginResultHandler handler = new FacebookApiHelper.LoginResultHandler() {
        @Override
        public final void onTokenReceived(String accessToken) {
          activity.showProgressDialog();
          // Log-in or sign-up by token under the service name facebook, chosen by loginOnly. The
          // activity receives the outcome.
          AccountHelper.loginWithToken("facebook", accessToken, activity.loginOnly, activity);
        }

        @Override
        public final void onLoginFailed() {
          // A null message makes showError use the default server error text.
          activity.showError(null);
        }
      };
      // The handler is wrapped in the helper's login callback, the type the SDK's callback manager
      // accepts.
      FacebookApiHelper.LoginCallback facebookCallback = new FacebookApiHelper.LoginCallback(handler);
      // Registered on the helper's callback manager, which onActivityResult feeds for every
      // request code.
      LoginManager.getInstance().registerCallback(helper.callbackManager, facebookCallback);
      LoginManager manager = LoginManager.getInstance();
      List<String> permissions = helper.readPermissions;
      // Checks the helper's permission list as read permissions before the login request is built
      // from it.
      LoginManager.validateReadPermissions(permissions);
      LoginClient.Request request = manager.createLoginRequest(permissions);
      // Login starts from the activity itself, so the SDK's screen returns its result to that
      // activity.
      manager.startLogin(new LoginManager.ActivityStartActivityDelegate(activity), request);
    }
  }

  /**
   * Handles the Samsung button: the Samsung account service first tells whether the person registered with it, in
   * onActivityResult with request code 134.
   */
  static class SamsungLoginListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    SamsungLoginListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      AccountSelectionActivity activity = this.target;
      activity.externalAuthInProgress = true;
      AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.samsung);
      // Only the registration check starts here; the sign-in step depends on its result.
      SamsungHelper.checkServiceRegistered(activity);
    }
  }

  /**
   * Handles the WeChat button. The token arrives on the main thread through the subscription below.
   */
  static class WeChatLoginListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    WeChatLoginListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      final AccountSelectionActivity activity = this.target;
      activity.externalAuthInProgress = true;
      AccountSelectionActivity.logSignInTap(activity.loginOnly, AccountHelper.SignInMethod.wechat);
      // The raw stream is bound to the activity and delivers its items on the main thread, where
      // the dialog and the login call must run.
      Observable observable = WeChatServiceManager.getAuthObservable().compose(BindTransformer.<String>bind(activity)).observeOn(AndroidSchedulers.mainThread());
      // Stored so onDestroy can unsubscribe it.
      activity.subscription = observable.subscribe(new SubscriberAdapter() {
        @Override
        public void onNext(Object obj) {
          // The auth stream emits the access token as a String.
          String accessToken = (String) obj;
          activity.showProgressDialog();
          AccountHelper.loginWithToken("wechat", accessToken, activity.loginOnly, activity);
        }

        @Override
        public void onError(Throwable throwable) {
          // A stream error ends the same way as a failed Facebook login.
          activity.showError(null);
        }
      });
      // Sent only after the subscription exists, so the returned token cannot be missed.
      activity.weChatServiceManager.sendAuthRequest();
    }
  }

  /**
   * Handles the form's submit button: logs in with the e-mail (or user name) and password, or in sign-up mode makes
   * the account with the e-mail, name and password. A form filled from Smart Lock carries its ID token along.
   */
  static class SubmitListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    SubmitListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      AccountSelectionActivity activity = this.target;
      // E-mail and user name are trimmed, but the password is kept exactly as typed, spaces
      // included. The last argument marks a form filled from Smart Lock, recognized by a non-null
      // credentialId.
      AccountHelper.UserCredential credential = new AccountHelper.UserCredential(activity.emailField.getText().toString().trim(),
          activity.usernameField.getText().toString().trim(), activity.passwordField.getText().toString(),
          activity.credentialId, activity.credentialId != null);
      // The dialog shows before either call; the outcome reaches the activity, which is passed as
      // the callback.
      activity.showProgressDialog();
      if (activity.loginOnly) {
        AccountHelper.loginWithCredential(credential, activity);
      } else {
        // Sign-up also passes navFrom, which the log-in call does not take.
        AccountHelper.createAccount(credential, activity.navFrom, activity);
      }
    }
  }

  /**
   * Handles "forgot password". It opens the same account help URL as the Help button in showError.
   */
  static class ForgotPasswordListener extends DebouncingOnClickListener {
    final AccountSelectionActivity target;

    ForgotPasswordListener(AccountSelectionActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      AccountSelectionActivity activity = this.target;
      // Read from the current config at each tap, so a config that changes later takes effect on
      // the next tap.
      String forgotPasswordURLString = FlipboardManager.instance.getConfig().AccountHelpURLString;
      // With no help URL configured the tap does nothing.
      if (forgotPasswordURLString != null) {
        FlipboardUtil.openUrl(activity, FlipboardManager.instance.buildUrl(forgotPasswordURLString));
      }
    }
  }
}
