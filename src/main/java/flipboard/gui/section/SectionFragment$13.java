package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.DefaultSectionsMapper;
import flipboard.service.DefaultSectionsSubscriber;
import flipboard.service.ResponseCodeChecker;
import flipboard.service.User;
import flipboard.toolbox.Format;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles the result of the invite request. On success it refreshes the user and shows the invite
 * dialog, and on failure it shows an error alert.
 */
class SectionFragment$13 implements Flap.TypedResultObserver {
    final FlipboardActivity activity;
    final Invite invite;
    final SectionFragment sectionFragment;

    SectionFragment$13(SectionFragment sectionFragment, FlipboardActivity flipboardActivity, Invite invite) {
        this.sectionFragment = sectionFragment;
        this.activity = flipboardActivity;
        this.invite = invite;
    }

    @Override
    public final void onSuccess(Object result) {
        // The first-launch flag is cleared before the static feed file is loaded, so a repeated
        // success does not load it again.
        if (FlipboardManager.instance.isFirstLaunch()) {
            FlipboardManager.instance.clearFirstLaunch();
            User user = FlipboardManager.instance.user;
            Observable observable = FlapClient.loadStaticFile("firstLaunchFeedDirect.json", null, null).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext(new ResponseCodeChecker(user)).map(new DefaultSectionsMapper(user));
            observable.subscribe(new DefaultSectionsSubscriber(user));
        }
        this.sectionFragment.flipboardManager.user.refresh(false);
        // The dialog's button label depends on the loaded state. An unloaded section gets its
        // observer added before fetch starts, so a quick load is not missed.
        if (this.sectionFragment.section.isLoaded()) {
            showInviteDialog();
        } else {
            this.sectionFragment.section.addObserver(new SectionFragment$13$1(this));
            this.sectionFragment.section.fetchNew(false);
        }
    }

    @Override
    public final void onFailure(String error) {
        FLAlertDialogFragment dialog = createAlertDialog(2131427440, this.activity.getString(2131427439));
        dialog.setPositiveButton(2131427922);
        showDialog(dialog);
    }

    final void showInviteDialog() {
        // The positive button label depends on whether the section has already loaded.
        int i = 2131427619;
        if (this.sectionFragment.section.isLoaded()) {
            i = 2131427443;
        }
        String string = Format.format(this.activity.getString(2131427444), this.invite.title);
        FLAlertDialogFragment createAlertDialog = createAlertDialog(0, string);
        createAlertDialog.setPositiveButton(i);
        createAlertDialog.dialogListener = new SectionFragment$13$2(this);
        showDialog(createAlertDialog);
    }

    private static FLAlertDialogFragment createAlertDialog(int i, String str) {
        FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
        fLAlertDialogFragment.message = str;
        // A title id of 0 or below means the dialog gets no title.
        if (i > 0) {
            fLAlertDialogFragment.setTitle(i);
        }
        return fLAlertDialogFragment;
    }

    private void showDialog(FLAlertDialogFragment fLAlertDialogFragment) {
        // Showing is posted to the main thread, so this may be called from any thread.
        this.sectionFragment.flipboardManager.runOnUiThread(new SectionFragment$13$3(this, fLAlertDialogFragment));
    }
}
