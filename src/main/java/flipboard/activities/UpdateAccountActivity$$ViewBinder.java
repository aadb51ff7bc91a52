/*
 * Binds UpdateAccountActivity's views and listeners. bind looks up each required view by id, casts
 * it into the activity's field, attaches a debounced save listener and a privacy switch listener,
 * and reads the maximum name length from resources. The switch listener asks the user to confirm a
 * privacy change in a dialog. It sends the change to the server on an I/O thread and handles the
 * reply on the main thread, where it either stores the server's value or toggles the switch back
 * and shows an error. InnerUnbinder only holds the activity so that it can clear it, and a second
 * unbind throws.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.UserInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.ObserverAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateAccountActivity$$ViewBinder<T extends UpdateAccountActivity> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, Object targetObject, Object source) {
    UpdateAccountActivity target = (UpdateAccountActivity) targetObject;
    InnerUnbinder<UpdateAccountActivity> unbinder = new InnerUnbinder<>(target);
    // Each lookup passes a description naming the field, so a view missing from the layout is
    // reported by field name; castView then casts it to the field's type.
    target.nameField = finder.castView(finder.findRequiredView(source, R.id.account_name, "field 'nameField'"), R.id.account_name, "field 'nameField'");
    target.screennameField = finder.castView(finder.findRequiredView(source, R.id.account_screenname, "field 'screennameField'"), R.id.account_screenname, "field 'screennameField'");
    target.descriptionField = finder.castView(finder.findRequiredView(source, R.id.account_description, "field 'descriptionField'"), R.id.account_description, "field 'descriptionField'");
    target.saveButton = finder.castView(finder.findRequiredView(source, R.id.account_save, "field 'saveButton' and method 'saveAccount'"), R.id.account_save, "field 'saveButton'");
    target.saveButton.setOnClickListener(new SaveListener(target));
    target.privateProfileSwitch = finder.castView(finder.findRequiredView(source, R.id.account_private_profile, "field 'privateProfileSwitch' and method 'onPrivateProfileChanged'"), R.id.account_private_profile, "field 'privateProfileSwitch'");
    // This listener also hears later programmatic setChecked calls, which is why it compares the
    // switch with the stored value before doing anything.
    target.privateProfileSwitch.setOnCheckedChangeListener(new PrivateProfileListener(target));
    // Read through the source's context, so the limit comes from the integer resource for the
    // current configuration.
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
      // The target is the only state, so null marks an unbinder that has already run.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }

  /**
   * Handles the save button.
   */
  static class SaveListener extends DebouncingOnClickListener {
    /**
     * The Butter Knife debouncing base routes clicks to doClick and drops a click that arrives
     * while an earlier one is still being handled.
     */
    final UpdateAccountActivity target;

    SaveListener(UpdateAccountActivity target) {
      this.target = target;
    }

    @Override
    public final void doClick(View view) {
      this.target.saveAccount();
    }
  }

  static class PrivateProfileListener implements CompoundButton.OnCheckedChangeListener {
    final UpdateAccountActivity target;

    PrivateProfileListener(UpdateAccountActivity target) {
      this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
      // Captured as a final local so the dialog and the network callbacks below can reach the
      // activity and its switch.
      final UpdateAccountActivity activity = this.target;
      // This also covers setChecked in onCreate and the toggle back after a failure. Both leave
      // the switch equal to the stored value, so no dialog opens.
      if (FlipboardManager.instance.user.privateProfile == isChecked) {
        return;
      }
      // These zero defaults are always replaced, because one of the two branches below always
      // runs.
      int titleRes = 0;
      int messageRes = 0;
      int positiveButtonRes = 0;
      // Checked means the profile is becoming private; each direction has its own title, message
      // and confirm label.
      if (isChecked) {
        titleRes = R.string.make_profile_private_title;
        messageRes = R.string.make_profile_private_message;
        positiveButtonRes = R.string.make_profile_private_button;
      } else {
        titleRes = R.string.make_profile_public_title;
        messageRes = R.string.make_profile_public_message;
        positiveButtonRes = R.string.ok_button;
      }
      FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity)
          .setTitle(titleRes)
          .setMessage(messageRes)
          .setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Sends the requested value. Work runs on Schedulers.io, and results come back on
              // the Android main thread so the callbacks can toggle the switch and show a toast.
              FlapClient.getClient().updateUserProfilePrivacy(isChecked)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new ObserverAdapter<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                      // A reply whose success flag is false is handled like a network error.
                      if (userInfo.success) {
                        // Stores the value the server reports rather than
                        // isChecked, then fetches magazines again.
                        FlipboardManager.instance.user.privateProfile = userInfo.privateProfile;
                        FlipboardManager.instance.user.fetchMagazinesFromServer();
                      } else {
                        revertToggleAndShowError();
                      }
                    }

                    @Override
                    public void onError(Throwable e) {
                      // Any thrown error, such as a failed request, restores the switch the same
                      // way.
                      revertToggleAndShowError();
                    }

                    // Toggling back makes the switch match the unchanged stored
                    // value, so the listener returns early instead of asking
                    // again.
                    private void revertToggleAndShowError() {
                      activity.privateProfileSwitch.toggle();
                      FLToast.showError(activity, activity.getResources().getString(R.string.privacy_update_error));
                    }
                  });
            }
          })
          .setNegativeButton(R.string.cancel_button, new UpdateAccountActivity.PrivacyCancelButton(activity));
      // Cancelling the dialog without either button, for example by pressing back, goes to
      // PrivacyDialogCancel, which is set through the builder's params.
      builder.params.setOnCancelListener(new UpdateAccountActivity.PrivacyDialogCancel(activity));
      // The dialog only opens here, after the early return, so a switch that matches the stored
      // value never prompts.
      builder.show();
    }
  }
}
