/*
 * Lets the user edit their Flipboard profile and send the changes to the server. onCreate fills
 * the name, screen name and description fields from the stored flipboard account and wires their
 * watchers, so every edit reruns updateSaveButton. Screen name edits also pass through an Rx
 * pipeline that, after a pause in typing, asks the server whether the name is free. That pipeline
 * shares checkingScreenname, checkedScreenname and nameAvailable with the helper-text and
 * save-button logic. saveAccount submits an update request whose outcome goes through SaveObserver
 * to SaveResult, which on success updates the local account, broadcasts the change and finishes
 * with RESULT_OK.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Lets the user edit the name, screen name, description, avatar and profile privacy of the Flipboard account.
 */
public class UpdateAccountActivity extends ChooseAvatarActivity {
    FLEditText nameField;
    FLEditText descriptionField;
    FLEditText screennameField;
    Button saveButton;
    SwitchCompat privateProfileSwitch;
    /**
     * Availability answer from the last completed server check; it is meaningful only while
     * checkedScreenname equals the current field text.
     */
    boolean nameAvailable;
    /**
     * Screen name that nameAvailable belongs to; null until the first check answers, so
     * updateScreennameHelper shows no available or taken text before then.
     */
    String checkedScreenname;
    /**
     * Upper bound for the name validator: a name longer than this fails validation and keeps the
     * save button disabled.
     */
    int maxNameLength;
    // true while a typed screen name is waiting for its availability check
    boolean checkingScreenname = false;

    /**
     * Used by SaveResult to log failed saves.
     */
    Log log = Log.getLog("update account");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, and the layout and field setup
        // below must then be skipped.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_update_account);
        // The view fields used below are filled by this binding, so none of them may be touched
        // before it.
        ButterKnife.bind(this);

        User user = FlipboardManager.instance.user;

        Account account = user.getAccountByService("flipboard");
        // Without a flipboard account there is nothing to edit, so the screen closes and the
        // missing account is handed to FlipboardUtil.
        if (account == null) {
            finish();
            FlipboardUtil.handleMissingAccount(null, null, "flipboard", true);
            return;
        }

        // show current name in editor by default
        nameField.setText(account.getName() == null ? "" : account.getName());

        nameField.addTextChangedListener(new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the save button on every name edit, which also runs the name
                // validator below.
                updateSaveButton();
            }
        });

        nameField.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(CharSequence charSequence, boolean b) {
                // Rejects empty names and names longer than maxNameLength.
                int length = charSequence.length();
                if (length == 0) {
                    errorMessage = getString(R.string.field_required);
                    return false;
                }
                if (length > maxNameLength) {
                    errorMessage = getString(R.string.field_too_long);
                    return false;
                }
                return true;
            }
        });

        // Falls back to an empty string so the field never receives null.
        final String oldscreenname = account.userService.screenname == null ? "" : account.userService.screenname;
        screennameField.setText(oldscreenname);
        // Pipeline order matters: doOnNext marks a check as pending for every text change, and
        // RxBinding's textChanges also emits the current text when subscribed. The filter then
        // drops names that fail isScreennameValid, so no request is sent for them. debounce sends
        // only the text left after 500 ms without typing. switchMap drops a request still in
        // flight when a newer name arrives, so a late answer for an old name is not applied.
        RxTextView.textChanges(screennameField)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object event) {
                        // Every edit marks a check as pending, which keeps updateSaveButton
                        // disabled until ScreennameCheckEnd clears the flag.
                        checkingScreenname = true;
                        // Runs while checkingScreenname is true, so a valid name with no stored
                        // answer shows the checking text until the server replies.
                        updateScreennameHelper();
                        updateSaveButton();
                    }
                })
                .map(new ScreennameText(this))
                .filter(new Func1() {
                    @Override
                    public Object call(Object event) {
                        // An invalid name never reaches the server check, so checkingScreenname
                        // stays true for it; the save button stays disabled anyway because
                        // isScreennameValid fails.
                        return isScreennameValid();
                    }
                })
                .debounce(500L, TimeUnit.MILLISECONDS)
                .switchMap(new ScreennameCheck(this))
                .subscribe(new ObserverAdapter());

        // show current description by default
        descriptionField.setText(account.userService.description == null ? "" : account.userService.description);

        descriptionField.addTextChangedListener(new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButton();
            }
        });

        descriptionField.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(CharSequence charSequence, boolean b) {
                // Returns true if the length of charSequence is less than or equals 150.
                int length = charSequence.length();
                return length <= 150;
            }
        });

        // Only the switch state is shown here; saveAccount does not read the switch.
        privateProfileSwitch.setChecked(FlipboardManager.instance.user.privateProfile);
    }

    @SuppressWarnings("unused")
    public final void saveAccount() {
        // Offline saves are ignored silently: no dialog is shown and nothing is sent.
        if (flipboardManager.isOffline()) {
            return;
        }
        // All three values are trimmed before sending, and the trimmed values are also what
        // SaveResult writes into the local account.
        String name = nameField.getText().toString().trim();
        String description = descriptionField.getText().toString().trim();
        String screenname = screennameField.getText().toString().trim();
        // The first entry of avatarImages is sent as the profile image.
        final String profileImage = avatarImages[0];

        final FLProgressDialog dialog = new FLProgressDialog(this, R.string.update_account_saving);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling only dismisses the dialog; the submitted request continues, and
                // SaveResult still runs when it ends.
                dismissDialog(dialogInterface);
            }
        });
        showDialog(dialog);
        SaveObserver updateObserver = new SaveObserver(this, screenname, name, description,
                profileImage, dialog);
        FlipboardManager manager = flipboardManager;
        User user = manager.user;
        // The result path is request, then AccountUpdateObserver, then SaveObserver.update, then
        // SaveResult.run on the UI thread.
        FlipboardManager.AccountUpdateObserver requestObserver = new FlipboardManager.AccountUpdateObserver(manager, updateObserver);
        Flap.UpdateAccountRequest request = manager.getFlap().new UpdateAccountRequest(user);
        request.observer = requestObserver;
        request.name = name;
        request.image = profileImage;
        request.description = description;
        request.screenname = screenname;
        request.submit();
    }

    /**
     * Chooses the helper text under the screen name field, testing the cases in order, so the
     * first match wins. For example, a 16-character name with a dash shows field_too_long, because
     * the length test comes before the character test. A valid name shows available or taken only
     * once checkedScreenname equals it, otherwise checking while a request is pending, otherwise
     * no helper text. Nothing changes when there is no user or flipboard account.
     */
    final void updateScreennameHelper() {
        User currentUser = flipboardManager.user;
        if (currentUser != null && currentUser.getAccountByService("flipboard") != null) {
            Account acc = currentUser.getAccountByService("flipboard");
            String oldscreenname = (acc.userService.screenname == null) ? "" : acc.userService.screenname;
            String currentscreenname = screennameField.getText().toString();
            // The unchanged name skips every other test; its helper text is set only while the
            // field has focus, and otherwise the previous helper text stays.
            if (currentscreenname != null && currentscreenname.equals(oldscreenname)) {
                // Old name doesn't need check validation.
                if (screennameField.isFocused()) {
                    screennameField.setHelperText(getString(R.string.username_current));
                    screennameField.setHelperTextColor(getResources().getColor(R.color.helper_gray));
                }
            } else if (currentscreenname == null || currentscreenname.isEmpty()) {
                // Show no empty error.
                screennameField.setHelperText(getString(R.string.field_required));
                screennameField.setHelperTextColor(getResources().getColor(R.color.error_red));
            } else if (currentscreenname.length() > 15) {
                screennameField.setHelperText(getString(R.string.field_too_long));
                screennameField.setHelperTextColor(getResources().getColor(R.color.error_red));
            } else if (!Pattern.matches("[[a-z][A-Z][0-9][_]]*", currentscreenname)) {
                screennameField.setHelperText(getString(R.string.username_invalid_characters));
                screennameField.setHelperTextColor(getResources().getColor(R.color.error_red));
            } else if (checkedScreenname != null && checkedScreenname.equals(currentscreenname)) {
                if (nameAvailable) {
                    screennameField.setHelperText(getString(R.string.username_available));
                    screennameField.setHelperTextColor(getResources().getColor(R.color.helper_gray));
                } else {
                    screennameField.setHelperText(getString(R.string.username_taken));
                    screennameField.setHelperTextColor(getResources().getColor(R.color.error_red));
                }
            } else if (checkingScreenname) {
                screennameField.setHelperText(getString(R.string.username_checking));
                screennameField.setHelperTextColor(getResources().getColor(R.color.helper_gray));
            } else {
                screennameField.setHelperText(null);
            }
        }
    }

    /**
     * Because && short-circuits, a failing name check skips the later ones, including
     * descriptionField.validate. The button stays disabled while an availability check is pending
     * even if every field is valid, but nameAvailable itself is not consulted.
     */
    final void updateSaveButton() {
        boolean enabled = nameField.validate() &&
                isScreennameValid() &&
                descriptionField.validate() &&
                !checkingScreenname;
        saveButton.setEnabled(enabled);
        if (enabled) {
            saveButton.setTextColor(getResources().getColor(R.color.save_enabled));
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.helper_gray));
        }
    }

    final boolean isScreennameValid() {
        Editable screenname = screennameField.getText();
        // Same character set as the helper check, limited to 1 to 15 characters. For example,
        // "abc" passes, and a 16-character name fails here although the old name can still show
        // the current-name helper text.
        return !TextUtils.isEmpty(screenname) && Pattern.matches("[[a-z][A-Z][0-9][_]]{1,15}", screenname);
    }

    @Override
    public final String getUsageName() {
        return "account_update";
    }

    @SuppressWarnings("unused")
    public void more(View view) {
        // Nothing happens when the config has no help URL; otherwise the URL is passed through
        // buildUrl before opening.
        String account_helpURLString = flipboardManager.getConfig().AccountHelpURLString;
        if (account_helpURLString != null) {
            FlipboardUtil.openUrl(this, flipboardManager.buildUrl(account_helpURLString), null);
        }
    }

    /**
     * Asks the server whether the typed screen name is free. The answer is kept for that name (checkedScreenname,
     * nameAvailable); when the check ends, either way, ScreennameCheckEnd ends the pending state.
     */
    static class ScreennameCheck implements Func1<String, Observable<CheckUsernameResponse>> {
        final UpdateAccountActivity activity;

        ScreennameCheck(UpdateAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public Observable<CheckUsernameResponse> call(final String screenname) {
            // The request runs on the io scheduler while its result and termination are observed
            // on the main thread, so the activity fields below are written on the same thread that
            // reads them in the UI code.
            return FlapClient.getClient().checkUsernameAvailability(screenname)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<CheckUsernameResponse>() {
                        @Override
                        public void call(CheckUsernameResponse response) {
                            activity.checkedScreenname = screenname;
                            // A name counts as available only if the call succeeded and the server
                            // said it is free; a failed call marks the name as taken.
                            activity.nameAvailable = response.success && response.available;
                        }
                    })
                    .doAfterTerminate(new ScreennameCheckEnd(this));
        }
    }

    /**
     * Runs after the availability check completes or errors, clearing the pending flag and
     * refreshing the helper text and save button with the new answer.
     */
    static class ScreennameCheckEnd implements Action0 {
        final ScreennameCheck check;

        ScreennameCheckEnd(ScreennameCheck check) {
            this.check = check;
        }

        @Override
        public void call() {
            // Clearing the flag must precede both refreshes, or updateScreennameHelper would still
            // show the checking text and updateSaveButton would keep the button disabled.
            this.check.activity.checkingScreenname = false;
            this.check.activity.updateScreennameHelper();
            this.check.activity.updateSaveButton();
        }
    }

    /**
     * The screen name field's text, as the availability check takes it.
     */
    static class ScreennameText implements Func1<CharSequence, String> {
        final UpdateAccountActivity activity;

        ScreennameText(UpdateAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public String call(CharSequence text) {
            return text.toString();
        }
    }

    /**
     * The privacy dialog was cancelled: the switch goes back to the profile's privacy.
     */
    static class PrivacyDialogCancel implements DialogInterface.OnCancelListener {
        final UpdateAccountActivity activity;

        PrivacyDialogCancel(UpdateAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.privateProfileSwitch.toggle();
        }
    }

    /**
     * The privacy dialog's cancel button: the switch goes back to the profile's privacy.
     */
    static class PrivacyCancelButton implements DialogInterface.OnClickListener {
        final UpdateAccountActivity activity;

        PrivacyCancelButton(UpdateAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.privateProfileSwitch.toggle();
        }
    }

    /**
     * Hears how saving the profile ended (FlipboardManager.AccountUpdateObserver) and has the screen show it, on the
     * main thread (SaveResult), with the values that were sent.
     */
    static class SaveObserver implements Observer<FlipboardManager, FlipboardManager.UpdateAccountMessage, Object> {
        final UpdateAccountActivity activity;
        final String screenname;
        final String name;
        final String description;
        final String profileImage;
        final FLProgressDialog dialog;

        SaveObserver(UpdateAccountActivity activity, String screenname, String name, String description, String profileImage,
                     FLProgressDialog dialog) {
            this.activity = activity;
            this.screenname = screenname;
            this.name = name;
            this.description = description;
            this.profileImage = profileImage;
            this.dialog = dialog;
        }

        @Override
        public void update(FlipboardManager manager, FlipboardManager.UpdateAccountMessage message, Object payload) {
            // update may be called off the UI thread, so the view and account work is posted to
            // the UI thread through SaveResult.
            manager.runOnUiThread(new SaveResult(this, message, payload));
        }
    }

    /**
     * Applies one save outcome on the UI thread, using the values captured in the SaveObserver
     * when saveAccount ran.
     */
    static class SaveResult implements Runnable {
        final SaveObserver saveObserver;
        final FlipboardManager.UpdateAccountMessage outcome;
        final Object payload;

        SaveResult(SaveObserver saveObserver, FlipboardManager.UpdateAccountMessage message, Object payload) {
            this.saveObserver = saveObserver;
            this.outcome = message;
            this.payload = payload;
        }

        @Override
        public void run() {
            // Outcomes other than the three listed cases fall through the switch with no effect,
            // and the dialog stays open for them.
            switch (this.outcome) {
                case SUCCEEDED:
                    Account account = FlipboardManager.instance.user.getAccountByService("flipboard");

                    // The local account is updated with the values that were sent rather than
                    // values read back from the server.
                    account.userService.screenname = this.saveObserver.screenname;
                    account.userService.name = this.saveObserver.name;
                    account.userService.description = this.saveObserver.description;
                    account.userService.setProfileImage(this.saveObserver.profileImage);

                    this.saveObserver.activity.dismissDialog((DialogInterface) this.saveObserver.dialog);
                    Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_UPDATE");
                    intent.putExtra("name", this.saveObserver.name);
                    intent.putExtra("profile", this.saveObserver.profileImage);
                    // The broadcast is sent with a receiver permission, so only receivers holding
                    // that permission get it.
                    FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
                    // The caller receives the same name and profile extras as the broadcast.
                    this.saveObserver.activity.setResult(Activity.RESULT_OK, intent);
                    // finish comes after setResult, so the caller receives RESULT_OK along with
                    // the extras.
                    this.saveObserver.activity.finish();
                    this.saveObserver.activity.afterFinish();
                    break;
                case FAILED_WITH_MESSAGE:
                case FAILED:
                    // The payload is cast to String for both failure kinds, so a non-String
                    // payload would throw a ClassCastException here.
                    String message = (String) this.payload;
                    this.saveObserver.activity.dismissDialog((DialogInterface) this.saveObserver.dialog);
                    this.saveObserver.activity.log.warning("failed to update account: %s", message);
                    // The server text is shown only for FAILED_WITH_MESSAGE with a non-null
                    // message; every other failure shows the generic update_account_failed string.
                    if (message != null && this.outcome == FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE) {
                        this.saveObserver.activity.getToaster().show(R.drawable.toast_icon_error, message);
                    } else {
                        this.saveObserver.activity.getToaster().show(R.drawable.toast_icon_error, this.saveObserver.activity.getResources().getString(R.string.update_account_failed));
                    }
                    break;
            }
        }
    }
}
