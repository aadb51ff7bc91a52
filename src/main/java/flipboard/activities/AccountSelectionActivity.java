/*
 * Runs the sign-in or sign-up screen, decides which provider buttons to show, and turns each
 * provider's result into an AccountHelper login call whose outcome returns through onLoginSuccess
 * or showError. The ViewFlipper's first child holds the provider buttons and its second holds an
 * email, username and password form. showCredentialForm switches to the form, and the back key
 * switches back. externalAuthInProgress is set before another auth screen is launched, so the
 * pause and resume around it log no exit or enter usage events. loginCompleted stops onPause from
 * logging a failed exit. A successful login may first save the credential and then ends in
 * finishAfterAuth.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.IconButton;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.ConfigFirstLaunch;
import flipboard.service.AccountKitApiHelper;
import flipboard.service.DialogHandler;
import flipboard.service.FacebookApiHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.GoogleApiHelper;
import flipboard.service.SaveRequestCallback;
import flipboard.service.SamsungHelper;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountHelper;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.TOCBuilder;

import java.io.IOException;

import rx.Subscription;

/**
 * Initial activity for creating a new account. Has a second screen to show a form for user credentials if the
 * network and/or Google account can't be authenticated.
 * <p/>
 * This also handles logging in to an existing account.
 */
public class AccountSelectionActivity extends FlipboardActivity implements AccountHelper.LoginResultListener{

    /**
     * Child 0 shows the provider buttons and child 1 shows the credential form; only
     * showCredentialForm and onBackPressed change the displayed child.
     */
    ViewFlipper viewFlipper;
    TextView titleView;
    TextView forgotPasswordView;
    TextView hintView;
    View googleButton;
    View facebookButton;
    View accountKitButton;
    View weChatButton;
    View samsungButton;
    IconButton submitButton;
    FLEditText emailField;
    FLEditText usernameField;
    FLEditText passwordField;
    IconButton primaryLoginButton;
    View accountKitDivider;
    GoogleApiHelper googleApiHelper;
    FacebookApiHelper facebookApiHelper;
    AccountKitApiHelper accountKitHelper;
    WeChatServiceManager weChatServiceManager;
    /**
     * Read by the username validator each time it runs, so a value assigned after onCreate still
     * applies.
     */
    int maxUsernameLength;
    /**
     * Both colors are applied to the submit button by the text watcher according to whether all
     * validations pass.
     */
    int enabledTextColor;
    int disabledTextColor;
    /**
     * True while another activity handles authentication; onResume clears it after skipping one
     * enter event, and onPause skips its exit event while it is set.
     */
    boolean externalAuthInProgress;
    /**
     * Defaults to true when the extra is absent; it selects titles, visible fields and validators,
     * and it is passed to the token login calls.
     */
    boolean loginOnly;
    /**
     * Set at the start of onLoginSuccess so that any later pause does not log an exit with success
     * 0.
     */
    boolean loginCompleted;
    boolean initializedFromBriefing;
    boolean inFirstLaunch;
    String navFrom;
    /**
     * Holds the idToken of the credential that filled the form, or null when the form was cleared.
     */
    String credentialId;
    String inviteCode;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.defaultBehaviorEnabled = false;
        setContentView(R.layout.activity_account_selection);
        // Binding must follow setContentView so that every view field is filled before the code
        // below uses it.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        loginOnly = intent.getBooleanExtra("extra_login_only", true);
        initializedFromBriefing = intent.getBooleanExtra("extra_initialized_from_briefing", false);
        inFirstLaunch = intent.getBooleanExtra("in_first_launch", false);
        // Starting from the briefing overrides any nav_from extra with the fixed value "briefing".
        navFrom = initializedFromBriefing ? "briefing" : intent.getStringExtra("extra_nav_from");
        inviteCode = intent.getStringExtra("extra_invite");

        if (loginOnly) {
            titleView.setText(R.string.login_title);
            hintView.setVisibility(View.GONE);
            submitButton.setText(R.string.login_title);
        } else {
            titleView.setText(R.string.sign_up_title);
            hintView.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.sign_up_submit_button);
        }

        // The Account Kit helper exists only for a login-only screen that was not started from the
        // briefing and is not a China build; otherwise the primary button centres its icon apart
        // from its text and loses its divider and margins.
        if (!loginOnly || initializedFromBriefing || FlipboardManager.isChinaBuild) {
            primaryLoginButton.setCenterIconAndTextTogether(false);
            accountKitDivider.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams)primaryLoginButton.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else {
            accountKitHelper = new AccountKitApiHelper(this);
        }

        if (FlipboardManager.isChinaBuild) {
            googleButton.setVisibility(View.GONE);
        } else {
            // When the helper runs this Runnable, the field is nulled and the Google button
            // hidden, so later null checks on googleApiHelper (as in onLoginSuccess) skip Google
            // work.
            googleApiHelper = new GoogleApiHelper(this, new Runnable() {
                @Override
                public void run() {
                    googleApiHelper = null;
                    googleButton.setVisibility(View.GONE);
                }
            });
        }

        if (initializedFromBriefing || FlipboardManager.isChinaBuild) {
            facebookButton.setVisibility(View.GONE);
        } else {
            facebookApiHelper = new FacebookApiHelper();
        }

        if (!loginOnly || FlipboardManager.isChinaBuild) {
            accountKitButton.setVisibility(View.GONE);
        }

        weChatServiceManager = null;
        if (weChatServiceManager == null || !weChatServiceManager.isAvailable()) {
            weChatButton.setVisibility(View.GONE);
        }

        // The Samsung button is kept only when both conditions hold: the screen was started from
        // the briefing and SamsungHelper reports support.
        if (!initializedFromBriefing || !SamsungHelper.isSupported(this)) {
            samsungButton.setVisibility(View.GONE);
        }

        // Submit starts disabled and only the text watcher below enables it.
        submitButton.setEnabled(false);

        // Each edit of a watched field re-runs all three validations; for example, email "a" with
        // password "12345" fails the six-character rule, so submit stays disabled with the
        // disabled color.
        FLTextWatcherAdapter textWatcher = new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean validation = emailField.validate() && passwordField.validate() && usernameField.validate();

                submitButton.setEnabled(validation);
                submitButton.setTextColor(validation ? enabledTextColor : disabledTextColor);
            }
        };
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        // One required-text validator instance is shared by the email field, the password field
        // and, when signing up, the username field; text of only spaces trims to length 0 and
        // fails it.
        METValidator requiredValidator;
        emailField.addValidator(
                requiredValidator = new METValidator(getString(R.string.email_is_required)) {
                    @Override
                    public final boolean isValid(CharSequence text, boolean isEmpty) {
                        return text.toString().trim().length() > 0;
                    }
                }
        );
        passwordField.addValidator(requiredValidator)
                .addValidator(new METValidator(getString(R.string.password_too_small)) {
                    @Override
                    public final boolean isValid(CharSequence text, boolean isEmpty) {
                        // Counts raw characters, so six spaces pass this check but still fail the
                        // shared required check.
                        return text.length() >= 6;
                    }
                });

        // Login accepts an email or a username, so no email pattern is added; sign-up adds the
        // email regex and the username validators and watches the username field.
        if (loginOnly) {
            emailField.setHint(R.string.dialog_account_login_email_or_username_placeholder);
            usernameField.setVisibility(View.GONE);
            forgotPasswordView.setPaintFlags(
                    forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            forgotPasswordView.setVisibility(View.VISIBLE);
        } else {
            emailField.setHint(R.string.email_address);
            emailField.addValidator(new RegexpValidator(getString(R.string.email_is_invalid), Patterns.EMAIL_ADDRESS.pattern()));
            usernameField.addTextChangedListener(textWatcher);
            usernameField.addValidator(requiredValidator)
                    .addValidator(new METValidator(getString(R.string.username_too_long)) {
                        @Override
                        public final boolean isValid(CharSequence text, boolean isEmpty) {
                            // For example, with maxUsernameLength 20 a 21-character name fails and
                            // keeps submit disabled.
                            return text.length() <= maxUsernameLength;
                        }
                    });
            forgotPasswordView.setVisibility(View.GONE);
        }
        emailField.setFloatingLabelText(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription may never have been assigned, so it is checked before unsubscribing.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First-launch entries use the firstlaunch category with type "signin" or "signup"; all
        // others use the enter_signin or enter_signup action in the app category.
        if (!externalAuthInProgress) {
            UsageEvent eventLogEntry = inFirstLaunch
                    ? UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, loginOnly ? "signin" : "signup")
                    : UsageEvent.create(loginOnly ? UsageEvent.EventAction.enter_signin : UsageEvent.EventAction.enter_signup,
                    UsageEvent.EventCategory.app);
            eventLogEntry.set(UsageEvent.CommonEventData.nav_from, navFrom).submit();
        }
        // Cleared on every resume, so the flag suppresses logging for exactly one return from an
        // external screen.
        externalAuthInProgress = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any other pause counts as leaving without success and logs an exit with a null method
        // and success 0.
        if (!externalAuthInProgress && !this.loginCompleted) {
            submitExitEvent(inFirstLaunch, loginOnly, null, false, null, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // From the form, back slides to the button page with reversed animations instead of
        // closing the activity.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
            viewFlipper.setDisplayedChild(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The form is prefilled from the credential or cleared, falls back to the device account
     * email, clears any stale errors, slides in, and focuses the first field still needing input.
     */
    final void showCredentialForm(AccountHelper.UserCredential credential) {
        if (credential != null) {
            credentialId = credential.idToken;
            emailField.setText(credential.email);
            usernameField.setText(credential.username);
            passwordField.setText(credential.password);
        } else {
            credentialId = null;
            emailField.setText(null);
            usernameField.setText(null);
            passwordField.setText(null);
        }
        // if email is not populated via hint, try to populate with account
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.setText(FlipboardUtil.getAccountEmail(this));
        }
        // always hide error temporarily
        emailField.setError(null);
        usernameField.setError(null);
        passwordField.setError(null);
        viewFlipper.setInAnimation(this, R.anim.slide_in_right);
        viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
        viewFlipper.setDisplayedChild(1);

        // Focus goes to the email field when it is empty, then to an empty username when signing
        // up, and otherwise to the password; for example, login-only with an email filled focuses
        // the password.
        final View target;
        boolean hasEmail = !TextUtils.isEmpty(emailField.getText());
        boolean hasUsername = !TextUtils.isEmpty(usernameField.getText());
        if (!hasEmail) {
            target = emailField;
        } else if (!loginOnly && !hasUsername) {
            target = usernameField;
        } else {
            target = passwordField;
        }
        // Posting defers focus and the soft keyboard until the view's message queue runs, after
        // the flipper has switched children.
        target.post(new Runnable() {
            @Override
            public void run() {
                target.requestFocus();
                AndroidUtil.showSoftKeyboard(AccountSelectionActivity.this, target, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook callback manager sees every result before the switch, whatever its request
        // code.
        if (facebookApiHelper != null) {
            facebookApiHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            // An OK result with a credential logs in directly under a non-cancelable progress
            // dialog; a missing credential or any other result code opens an empty form.
            case 128: {
                if (resultCode == Activity.RESULT_OK) {
                    AccountHelper.UserCredential credential = GoogleApiHelper.extractCredential(data);
                    if (credential != null) {
                        showProgressDialog();
                        AccountHelper.loginWithCredential(credential, this);
                    } else {
                        showCredentialForm(null);
                    }
                } else {
                    showCredentialForm(null);
                }
            }
            break;
            // Finishes whatever the result code is.
            case 129: {
                this.finishAfterAuth();
            }
            break;
            // Cancel leaves the screen as it is; OK fills the form from the extracted credential
            // (which may be null and so give an empty form); any other code opens an empty form.
            case 130: {
                if (resultCode == Activity.RESULT_OK) {
                    AccountHelper.UserCredential credential = GoogleApiHelper.extractCredential(data);
                    this.showCredentialForm(credential);
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    this.showCredentialForm(null);
                }
            }
            break;
            // The token is parsed whatever the result code is; a null token does nothing, and a
            // token logs in under the "facebookaccountkit" service name.
            case 131: {
                String accessToken = AccountKitApiHelper.parseAccessToken(data);
                if (accessToken != null) {
                    showProgressDialog();
                    AccountHelper.loginWithToken("facebookaccountkit", accessToken, loginOnly, this);
                }
            }
            break;
            case 132: {
                // Google sign-in result: fetch an OAuth token off the main thread
                if (resultCode == Activity.RESULT_OK) {
                    // GoogleAuthUtil.getToken blocks and is not allowed on the main thread, so the
                    // whole step runs in the background.
                    FlipboardManager.instance.runInBackground("AccountSelectionActivity:onActivityResult",  new Runnable() {
                        @Override
                        public void run() {
                            GoogleApiHelper signInHelper = googleApiHelper;
                            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                            // A successful sign-in stores the account on the helper; otherwise any
                            // earlier account stays, and the token is fetched only if an account
                            // with an email is present.
                            if (result != null && result.status.isSuccess()) {
                                signInHelper.signInAccount = result.signInAccount;
                            }
                            GoogleApiHelper tokenHelper = googleApiHelper;
                            GoogleApiHelper.AccessTokenResultHandler handler = new GoogleApiHelper.AccessTokenResultHandler() {
                                @Override
                                public final void onTokenResult(String token) {
                                    // Called on the background thread, also with a null token when
                                    // fetching failed; it signs the helper out, then calls
                                    // loginWithToken with that token.
                                    googleApiHelper.signOut(AccountSelectionActivity.this);
                                    // The progress dialog is a view operation, so it is posted to
                                    // the UI thread from this background handler.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog();
                                        }
                                    });
                                    AccountHelper.loginWithToken("googleplus", token, loginOnly, AccountSelectionActivity.this);
                                }

                                @Override
                                public final void onIntentResult(Intent intent) {
                                    // The recovery activity returns under the same request code,
                                    // so this case runs again; the flag keeps that round trip out
                                    // of the usage events.
                                    externalAuthInProgress = true;
                                    startActivityForResult(intent, 132);
                                }
                            };
                            if (tokenHelper.signInAccount != null && tokenHelper.signInAccount.email != null) {
                                try {
                                    tokenHelper.accessToken = GoogleAuthUtil.getToken(AccountSelectionActivity.this, tokenHelper.signInAccount.email,
                                            "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/plus.profile.emails.read https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email");
                                    handler.onTokenResult(tokenHelper.accessToken);
                                } catch (UserRecoverableAuthException e) {
                                    handler.onIntentResult(e.getIntent());
                                } catch (IOException | GoogleAuthException e) {
                                    // Other auth or IO failures are printed and passed on as a
                                    // null token.
                                    e.printStackTrace();
                                    handler.onTokenResult(null);
                                }
                            }
                        }
                    });
                }
            }
            break;
            case 133: {
                if (resultCode == Activity.RESULT_OK) {
                    // Missing result data is treated as a new user.
                    boolean existingUser = data != null && data.getBooleanExtra("result_data_is_existing_user", false);
                    this.onLoginSuccess(AccountHelper.SignInMethod.twitter, existingUser, null);
                }
            }
            break;
            case 134: {
                if (resultCode == Activity.RESULT_OK) {
                    // A registered service leads to a Samsung login request with the pause and
                    // resume logging suppressed; an unregistered service or a non-OK result shows
                    // an error dialog.
                    if (SamsungHelper.isServiceRegistered(data)) {
                        externalAuthInProgress = true;
                        SamsungHelper.requestLogin(this);
                    } else {
                        showError(getString(R.string.samsung_china_service_not_registered_error));
                    }
                } else {
                    showError(getString(R.string.samsung_china_sign_in_error));
                }
            }
            break;
            case 135: {
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result logs in, using the access token and user id read from the
                    // result intent; other results do nothing.
                    AccountHelper.loginWithTokenAndUserId("samsung", SamsungHelper.getAccessToken(data), SamsungHelper.getUserId(data), loginOnly,
                            this);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Made non-cancelable so it stays up until onLoginSuccess or showError dismisses it.
     */
    final void showProgressDialog() {
        FlipboardActivity.ProgressDialogParams params = getDialogHelper()
                .createProgressDialog(loginOnly ? R.string.logging_in_dialog_title
                        : R.string.creating_account_dialog_title);
        params.cancelable = false;
        params.show();
    }

    /**
     * Started from the briefing, it returns OK to the caller; login-only starts the launch intent
     * as a new task that clears the existing one; sign-up returns OK with the invite code passed
     * through.
     */
    final void finishAfterAuth() {
        if (initializedFromBriefing) {
            setResult(RESULT_OK);
            finish();
        } else if (loginOnly) {
            Intent intent = ActivityUtil.createLaunchIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("extra_invite", inviteCode));
            finish();
        }
    }

    // AccountHelper.LoginResultListener
    @Override
    public final void onLoginSuccess(AccountHelper.SignInMethod signInMethod,
                        boolean existingUser,
                        final AccountHelper.UserCredential credential) {
        // Set first, so a pause during the rest of this method is not logged as a failed exit.
        loginCompleted = true;
        submitExitEvent(inFirstLaunch, loginOnly, signInMethod, existingUser, credential, 1);
        // The TOCBuilder static fields are written only for sign-up.
        if (!loginOnly) {
            TOCBuilder.existingUser = existingUser;
        }
        dismissProgressDialog();
        if (!loginOnly) {
            TOCBuilder.signInMethod = signInMethod.name();
            // A sign-up from the briefing prepares first launch and, when a first-launch config
            // exists, adds its first-run sections with the "briefing_default" value.
            if (initializedFromBriefing) {
                FlipboardManager.instance.prepareFirstLaunch();
                ConfigFirstLaunch configFirstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
                if (configFirstLaunch != null) {
                    FlipboardManager.instance.user.addFirstRunSections(configFirstLaunch, 0, "briefing_default");
                }
            }
        }
        // Without a live Google helper or without a returned credential, the activity finishes at
        // once.
        if (googleApiHelper != null && credential != null) {
            // save the credential
            GoogleApiHelper helper = googleApiHelper;
            String email = credential.email;
            String password = credential.password;
            GoogleApiHelper.SaveCredentialResultCallback callback = new GoogleApiHelper.SaveCredentialResultCallback() {
                @Override
                public final void onSaveResult(boolean result) {
                    // This callback only finishes on failure. A successful save is handled through
                    // SaveRequestCallback.
                    if (!result) {
                        finishAfterAuth();
                    }
                }
            };
            // A save is attempted only on a connected client; otherwise the callback gets false
            // and the activity finishes.
            if (helper.apiClient != null && helper.apiClient.isConnected()) {
                Credential.Builder builder = new Credential.Builder(email);
                builder.password = password;
                Credential smartLockCredential = new Credential(3, builder.id, builder.name, builder.profilePictureUri, builder.idTokens, builder.password,
                        builder.accountType, builder.givenName, builder.familyName);
                // The save result goes to SaveRequestCallback, which receives the helper, the
                // failure callback and this activity.
                Auth.CredentialsApi.save(helper.apiClient, smartLockCredential).setResultCallback(new SaveRequestCallback(helper, callback, this));
            } else {
                callback.onSaveResult(false);
            }
        } else {
            finishAfterAuth();
        }
    }

    @Override
    public final void showError(String serverError) {
        dismissProgressDialog();

        // An empty or null message is replaced by the default server error text.
        if (TextUtils.isEmpty(serverError)) {
            serverError = getString(R.string.default_server_error_message);
        }
        // Login errors show an OK dialog, plus a Help button that opens the built help URL when
        // the config has one; sign-up errors use the generic error dialog.
        if (loginOnly) {
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this).setTitle(getString(R.string.error))
                    .setPositiveButton(R.string.ok, null);
            final String helpUrl = flipboardManager.getConfig().AccountHelpURLString;
            if (helpUrl != null) {
                builder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        FlipboardUtil.openUrl(AccountSelectionActivity.this, FlipboardManager.instance.buildUrl(helpUrl));
                    }
                });
            }
            builder.setMessage(serverError);
            showAlertDialog(builder);
        } else {
            DialogHandler.showErrorDialog(this, getString(R.string.generic_error_title), serverError, false);
        }
    }

    @Override
    public final String getActivityName() {
        return "account_selection";
    }

    /**
     * Static, so it can be called without an instance; it records a provider-button tap with the
     * method as target_id and the type "signin_tap" or "signup_tap".
     */
    public static void logSignInTap(boolean loginOnly, AccountHelper.SignInMethod signInMethod) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, loginOnly ? "signin_tap" : "signup_tap")
                .set(UsageEvent.CommonEventData.target_id, signInMethod)
                .submit();
    }

    /**
     * isSuccess is 1 when called from onLoginSuccess and 0 when called from onPause; it is stored
     * as the success field.
     */
    private void submitExitEvent(boolean inFirstLaunch, boolean loginOnly, AccountHelper.SignInMethod signInMethod,
                                 boolean existingUser, AccountHelper.UserCredential credential, int isSuccess) {
        UsageEvent eventLogEntry = inFirstLaunch
                ? UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, loginOnly ? "signin" : "signup")
                : UsageEvent.create(loginOnly ? UsageEvent.EventAction.exit_signin : UsageEvent.EventAction.exit_signup,
                UsageEvent.EventCategory.app);

        eventLogEntry.set(UsageEvent.CommonEventData.target_id, signInMethod);
        eventLogEntry.set(UsageEvent.CommonEventData.nav_from, navFrom);
        eventLogEntry.set(UsageEvent.CommonEventData.success, Integer.valueOf(isSuccess));
        // The new or existing user method is recorded only for sign-up; onPause passes false, so a
        // failed sign-up exit logs new_user.
        if (!loginOnly) {
            eventLogEntry.set(UsageEvent.CommonEventData.method, existingUser
                    ? UsageEvent.MethodEventData.existing_user
                    : UsageEvent.MethodEventData.new_user);
        }
        // Only a successful login whose credential came from Smart Lock adds the partner, with
        // item_type "verified" when the credential has an idToken and "unverified" otherwise.
        if (isSuccess == 1 && credential != null && credential.fromSmartLock) {
            eventLogEntry.set(UsageEvent.CommonEventData.partner_id, "smartlock");
            eventLogEntry.set(UsageEvent.CommonEventData.item_type, credential.idToken != null ? "verified" : "unverified");
        }
        eventLogEntry.submit();
    }
}
