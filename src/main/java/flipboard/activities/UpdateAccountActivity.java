package flipboard.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcherAdapter;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.functions.Action1;
import rx.functions.Func1;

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
     * Only meaningful while checkedScreenname equals the current text; updateScreennameHelper
     * reads it in that case only.
     */
    boolean nameAvailable;
    /**
     * The screen name whose availability result is held in nameAvailable. Once the text changes,
     * this result no longer applies.
     */
    String checkedScreenname;
    /**
     * Inclusive upper limit for the name validator, so a name of exactly maxNameLength characters
     * passes.
     */
    int maxNameLength;
    // true while a typed screen name is waiting for its availability check
    boolean checkingScreenname = false;

    Log log = Log.getLog("update account");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass setup may already have finished the activity, in which case no views
        // should be built.
        if (isFinishing()) {
            return;
        }
        setContentView(2130903473);
        ButterKnife.bind(this);

        User user = FlipboardManager.instance.user;

        Account account = user.getAccountByService("flipboard");
        // Without a Flipboard account there is no profile to edit, and the lines below would
        // dereference null.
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
                updateSaveButton();
            }
        });

        nameField.addValidator(new METValidator("") {
            @Override
            public final boolean isValid(CharSequence charSequence, boolean b) {
                // Rejects empty names and names longer than maxNameLength.
                int length = charSequence.length();
                if (length == 0) {
                    errorMessage = getString(2131427641);
                    return false;
                }
                if (length > maxNameLength) {
                    errorMessage = getString(2131427643);
                    return false;
                }
                return true;
            }
        });

        // A missing screen name is shown as empty, and updateScreennameHelper also treats empty as
        // the unchanged value.
        final String oldscreenname = account.userService.screenname == null ? "" : account.userService.screenname;
        screennameField.setText(oldscreenname);
        RxTextView.textChanges(screennameField)
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object event) {
                        // Every edit marks a check as pending, which keeps updateSaveButton
                        // disabled until UpdateAccountActivity$5$2 clears the flag.
                        checkingScreenname = true;
                        updateScreennameHelper();
                        updateSaveButton();
                    }
                })
                .map(new UpdateAccountActivity$7(this))
                .filter(new Func1() {
                    @Override
                    public Object call(Object event) {
                        return isScreennameValid();
                    }
                })
                .debounce(500L, TimeUnit.MILLISECONDS)
                .switchMap(new UpdateAccountActivity$5(this))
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

        // The switch starts at the stored value, so its change listener returns early and no
        // dialog opens.
        privateProfileSwitch.setChecked(FlipboardManager.instance.user.privateProfile);
    }

    @SuppressWarnings("unused")
    public final void saveAccount() {
        // While offline, saving does nothing at all: no dialog and no message.
        if (flipboardManager.isOffline()) {
            return;
        }
        String name = nameField.getText().toString().trim();
        String description = descriptionField.getText().toString().trim();
        String screenname = screennameField.getText().toString().trim();
        // Only the first avatar entry is sent as the profile image.
        final String profileImage = avatarImages[0];

        final FLProgressDialog dialog = new FLProgressDialog(this, 2131428160);
        // Cancelling only hides the dialog; nothing here stops the request once it is submitted.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissDialog(dialogInterface);
            }
        });
        showDialog(dialog);
        UpdateAccountActivity$13 updateObserver = new UpdateAccountActivity$13(this, screenname, name, description,
                profileImage, dialog);
        FlipboardManager manager = flipboardManager;
        User user = manager.user;
        FlipboardManager.AccountUpdateObserver requestObserver = new FlipboardManager.AccountUpdateObserver(manager, updateObserver);
        Flap.UpdateAccountRequest request = manager.getFlap().new UpdateAccountRequest(user);
        request.observer = requestObserver;
        request.name = name;
        request.image = profileImage;
        request.description = description;
        request.screenname = screenname;
        request.submit();
    }

    final void updateScreennameHelper() {
        User currentUser = flipboardManager.user;
        if (currentUser != null && currentUser.getAccountByService("flipboard") != null) {
            Account acc = currentUser.getAccountByService("flipboard");
            String oldscreenname = (acc.userService.screenname == null) ? "" : acc.userService.screenname;
            String currentscreenname = screennameField.getText().toString();
            // Branch order matters: the unchanged name is never flagged, and format errors take
            // priority over any availability result.
            if (currentscreenname != null && currentscreenname.equals(oldscreenname)) {
                // Old name doesn't need check validation.
                if (screennameField.isFocused()) {
                    screennameField.setHelperText(getString(2131427647));
                    screennameField.setHelperTextColor(getResources().getColor(2131820851));
                }
            } else if (currentscreenname == null || currentscreenname.isEmpty()) {
                // Show no empty error.
                screennameField.setHelperText(getString(2131427641));
                screennameField.setHelperTextColor(getResources().getColor(2131820568));
            } else if (currentscreenname.length() > 15) {
                screennameField.setHelperText(getString(2131427643));
                screennameField.setHelperTextColor(getResources().getColor(2131820568));
            } else if (!Pattern.matches("[[a-z][A-Z][0-9][_]]*", currentscreenname)) {
                screennameField.setHelperText(getString(2131427639));
                screennameField.setHelperTextColor(getResources().getColor(2131820568));
            } else if (checkedScreenname != null && checkedScreenname.equals(currentscreenname)) {
                if (nameAvailable) {
                    screennameField.setHelperText(getString(2131427645));
                    screennameField.setHelperTextColor(getResources().getColor(2131820851));
                } else {
                    screennameField.setHelperText(getString(2131427642));
                    screennameField.setHelperTextColor(getResources().getColor(2131820568));
                }
            } else if (checkingScreenname) {
                screennameField.setHelperText(getString(2131427646));
                screennameField.setHelperTextColor(getResources().getColor(2131820851));
            } else {
                screennameField.setHelperText(null);
            }
        }
    }

    final void updateSaveButton() {
        // Saving needs every field to be valid and no availability check to be pending.
        boolean enabled = nameField.validate() &&
                isScreennameValid() &&
                descriptionField.validate() &&
                !checkingScreenname;
        saveButton.setEnabled(enabled);
        if (enabled) {
            saveButton.setTextColor(getResources().getColor(2131820856));
        } else {
            saveButton.setTextColor(getResources().getColor(2131820851));
        }
    }

    final boolean isScreennameValid() {
        Editable screenname = screennameField.getText();
        // Same character set as updateScreennameHelper, but 1 to 15 characters. For example,
        // "abc_1" passes, while "abc-1" and any 16-character name fail.
        return !TextUtils.isEmpty(screenname) && Pattern.matches("[[a-z][A-Z][0-9][_]]{1,15}", screenname);
    }

    @Override
    public final String getUsageName() {
        return "account_update";
    }

    @SuppressWarnings("unused")
    public void more(View view) {
        String account_helpURLString = flipboardManager.getConfig().AccountHelpURLString;
        if (account_helpURLString != null) {
            FlipboardUtil.openUrl(this, flipboardManager.buildUrl(account_helpURLString), null);
        }
    }
}
