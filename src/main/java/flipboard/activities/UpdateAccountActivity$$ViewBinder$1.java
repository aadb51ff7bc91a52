package flipboard.activities;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.UserInfo;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.ObserverAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class UpdateAccountActivity$$ViewBinder$1 implements CompoundButton.OnCheckedChangeListener {
    final UpdateAccountActivity$$ViewBinder this$0;
    final UpdateAccountActivity val$target;

    UpdateAccountActivity$$ViewBinder$1(UpdateAccountActivity$$ViewBinder this$0, UpdateAccountActivity target) {
        this.this$0 = this$0;
        this.val$target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        final UpdateAccountActivity activity = this.val$target;
        // This also covers setChecked in onCreate and the toggle back after a failure. Both leave
        // the switch equal to the stored value, so no dialog opens.
        if (FlipboardManager.instance.user.privateProfile == isChecked) {
            return;
        }
        int titleRes = 0;
        int messageRes = 0;
        int positiveButtonRes = 0;
        // Checked means the profile is becoming private; each direction has its own title, message
        // and confirm label.
        if (isChecked) {
            titleRes = 2131427940;
            messageRes = 2131427939;
            positiveButtonRes = 2131427941;
        } else {
            titleRes = 2131427953;
            messageRes = 2131427952;
            positiveButtonRes = 2131427922;
        }
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlapClient.getClient().updateUserProfilePrivacy(isChecked)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ObserverAdapter<UserInfo>() {
                                    @Override
                                    public void onNext(UserInfo userInfo) {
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
                                        revertToggleAndShowError();
                                    }

                                    // Toggling back makes the switch match the unchanged stored
                                    // value, so the listener returns early instead of asking
                                    // again.
                                    private void revertToggleAndShowError() {
                                        activity.privateProfileSwitch.toggle();
                                        FLToast.showError(activity, activity.getResources().getString(2131427706));
                                    }
                                });
                    }
                })
                .setNegativeButton(2131427497, new UpdateAccountActivity$10(activity));
        builder.params.setOnCancelListener(new UpdateAccountActivity$9(activity));
        builder.show();
    }
}
