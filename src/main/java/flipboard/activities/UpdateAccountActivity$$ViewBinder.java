package flipboard.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;

public class UpdateAccountActivity$$ViewBinder<T extends UpdateAccountActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, Object targetObject, Object source) {
    UpdateAccountActivity target = (UpdateAccountActivity) targetObject;
    InnerUnbinder<UpdateAccountActivity> unbinder = new InnerUnbinder<>(target);
    target.nameField = finder.castView(finder.findRequiredView(source, R.id.account_name, "field 'nameField'"), R.id.account_name, "field 'nameField'");
    target.screennameField = finder.castView(finder.findRequiredView(source, R.id.account_screenname, "field 'screennameField'"), R.id.account_screenname, "field 'screennameField'");
    target.descriptionField = finder.castView(finder.findRequiredView(source, R.id.account_description, "field 'descriptionField'"), R.id.account_description, "field 'descriptionField'");
    target.saveButton = finder.castView(finder.findRequiredView(source, R.id.account_save, "field 'saveButton' and method 'saveAccount'"), R.id.account_save, "field 'saveButton'");
    target.saveButton.setOnClickListener(new UpdateAccountActivity$$ViewBinder$2(this, target));
    target.privateProfileSwitch = finder.castView(finder.findRequiredView(source, R.id.account_private_profile, "field 'privateProfileSwitch' and method 'onPrivateProfileChanged'"), R.id.account_private_profile, "field 'privateProfileSwitch'");
    target.privateProfileSwitch.setOnCheckedChangeListener(new UpdateAccountActivity$$ViewBinder$1(this, target));
    target.maxNameLength = finder.getContext(source).getResources().getInteger(R.integer.max_name_length);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends UpdateAccountActivity> implements Unbinder {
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
