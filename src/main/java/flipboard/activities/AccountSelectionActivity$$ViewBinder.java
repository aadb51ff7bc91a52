package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class AccountSelectionActivity$$ViewBinder<T extends AccountSelectionActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, Object targetObject, Object source) {
    AccountSelectionActivity target = (AccountSelectionActivity) targetObject;
    InnerUnbinder<AccountSelectionActivity> unbinder = new InnerUnbinder<>(target);
    target.viewFlipper = finder.castView(finder.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper'"), R.id.view_flipper, "field 'viewFlipper'");
    target.titleView = finder.castView(finder.findRequiredView(source, R.id.account_title, "field 'titleView'"), R.id.account_title, "field 'titleView'");
    target.hintView = finder.castView(finder.findRequiredView(source, R.id.account_hint, "field 'hintView'"), R.id.account_hint, "field 'hintView'");
    target.primaryLoginButton = finder.castView(finder.findRequiredView(source, R.id.account_primary_button, "field 'primaryLoginButton' and method 'onPrimaryLogin'"), R.id.account_primary_button, "field 'primaryLoginButton'");
    target.primaryLoginButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$1(this, target));
    target.accountKitDivider = finder.findRequiredView(source, R.id.account_kit_divider, "field 'accountKitDivider'");
    target.accountKitButton = finder.findRequiredView(source, R.id.account_kit_button, "field 'accountKitButton' and method 'onAccountKitLogin'");
    target.accountKitButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$2(this, target));
    target.googleButton = finder.findRequiredView(source, R.id.account_google_button, "field 'googleButton' and method 'onGoogleLogin'");
    target.googleButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$3(this, target));
    target.facebookButton = finder.findRequiredView(source, R.id.account_facebook_button, "field 'facebookButton' and method 'onFacebookLogin'");
    target.facebookButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$4(this, target));
    target.samsungButton = finder.findRequiredView(source, R.id.account_samsung_button, "field 'samsungButton' and method 'onSamsungLogin'");
    target.samsungButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$5(this, target));
    target.weChatButton = finder.findRequiredView(source, R.id.account_wechat_button, "field 'weChatButton' and method 'onWeChatLogin'");
    target.weChatButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$6(this, target));
    target.emailField = finder.castView(finder.findRequiredView(source, R.id.account_email, "field 'emailField'"), R.id.account_email, "field 'emailField'");
    target.usernameField = finder.castView(finder.findRequiredView(source, R.id.account_username, "field 'usernameField'"), R.id.account_username, "field 'usernameField'");
    target.passwordField = finder.castView(finder.findRequiredView(source, R.id.account_password, "field 'passwordField'"), R.id.account_password, "field 'passwordField'");
    target.submitButton = finder.castView(finder.findRequiredView(source, R.id.account_submit_button, "field 'submitButton' and method 'onSubmit'"), R.id.account_submit_button, "field 'submitButton'");
    target.submitButton.setOnClickListener(new AccountSelectionActivity$$ViewBinder$7(this, target));
    target.forgotPasswordView = finder.castView(finder.findRequiredView(source, R.id.account_forgot_password, "field 'forgotPasswordView' and method 'onForgotPassword'"), R.id.account_forgot_password, "field 'forgotPasswordView'");
    target.forgotPasswordView.setOnClickListener(new AccountSelectionActivity$$ViewBinder$8(this, target));
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.maxUsernameLength = res.getInteger(R.integer.max_username_length);
    target.enabledTextColor = Utils.getColor(res, context.getTheme(), R.color.account_submit_enabled);
    target.disabledTextColor = Utils.getColor(res, context.getTheme(), R.color.account_submit_disabled);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends AccountSelectionActivity> implements Unbinder {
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
}
