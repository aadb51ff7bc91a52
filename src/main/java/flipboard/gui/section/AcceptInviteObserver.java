/*
 * Handles the server's answer to accepting an invite. On success it clears a pending first launch
 * by loading default sections, refreshes the user, and shows an "invite accepted" dialog once the
 * current section has loaded; if the section is not loaded yet, SectionLoadObserver waits for it.
 * On failure it shows an error dialog instead. Every dialog goes through ShowDialogTask on the UI
 * thread and is dropped if the activity is no longer active. InviteDialogListener then either
 * opens the invite's section or resets the fragment's flip pages, depending on whether the section
 * is loaded.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Invite;
import flipboard.service.DefaultSectionsMapper;
import flipboard.service.DefaultSectionsSubscriber;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ResponseCodeChecker;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class AcceptInviteObserver implements Flap.TypedResultObserver {
    final FlipboardActivity activity;
    final Invite invite;
    final SectionFragment sectionFragment;

    AcceptInviteObserver(SectionFragment sectionFragment, FlipboardActivity flipboardActivity, Invite invite) {
        this.sectionFragment = sectionFragment;
        this.activity = flipboardActivity;
        this.invite = invite;
    }

    @Override
    public final void onSuccess(Object result) {
        // On a first launch the flag is cleared, then the default sections file is fetched on an
        // io thread. Its response code is checked, it is mapped on the main thread, and the result
        // is handed to DefaultSectionsSubscriber.
        if (FlipboardManager.instance.isFirstLaunch()) {
            FlipboardManager.instance.clearFirstLaunch();
            User user = FlipboardManager.instance.user;
            Observable observable = FlapClient.loadStaticFile("firstLaunchFeedDirect.json", null, null).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext(new ResponseCodeChecker(user)).map(new DefaultSectionsMapper(user));
            observable.subscribe(new DefaultSectionsSubscriber(user));
        }
        this.sectionFragment.flipboardManager.user.refresh(false);
        // A loaded section gets the dialog at once. Otherwise the observer is added before
        // fetchNew is called, so the fetch's END_UPDATE or ITEMS_CHANGED message cannot pass
        // unheard.
        if (this.sectionFragment.section.isLoaded()) {
            showInviteDialog();
        } else {
            this.sectionFragment.section.addObserver(new SectionLoadObserver(this));
            this.sectionFragment.section.fetchNew(false);
        }
    }

    @Override
    public final void onFailure(String error) {
        FLAlertDialogFragment dialog = createAlertDialog(R.string.invite_accept_failed_title, this.activity.getString(R.string.invite_accept_failed_message));
        dialog.setPositiveButton(R.string.ok_button);
        showDialog(dialog);
    }

    final void showInviteDialog() {
        // The button label follows the section's state when the dialog is built. A loaded section
        // gets the plain accepted-OK label; an unloaded one gets the open-magazine label, whose
        // tap opens the invite's section.
        int buttonLabel = R.string.invite_open_magazine_button;
        if (this.sectionFragment.section.isLoaded()) {
            buttonLabel = R.string.invite_accepted_ok_button;
        }
        // The invite's title is put into the message format string. The dialog has no title, since
        // 0 is passed.
        String message = Format.format(this.activity.getString(R.string.invite_accepted_message_format), this.invite.title);
        FLAlertDialogFragment dialog = createAlertDialog(0, message);
        dialog.setPositiveButton(buttonLabel);
        dialog.dialogListener = new InviteDialogListener(this);
        showDialog(dialog);
    }

    private static FLAlertDialogFragment createAlertDialog(int title, String message) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.message = message;
        // Only a positive resource id sets a title, so 0 (or any lower value) leaves the dialog
        // untitled.
        if (title > 0) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    private void showDialog(FLAlertDialogFragment dialog) {
        // The manager's runOnUiThread posts the dialog, so it can be shown from whatever thread
        // called this; ShowDialogTask checks the activity later.
        this.sectionFragment.flipboardManager.runOnUiThread(new ShowDialogTask(this, dialog));
    }

    /**
     * Waits for the invite's section to load after the invite was accepted, then shows the invite dialog once.
     */
    static class SectionLoadObserver implements Observer<Section, Section.Message, Object> {
        final AcceptInviteObserver outer;

        SectionLoadObserver(AcceptInviteObserver parent) {
            this.outer = parent;
        }

        @Override
        public void update(final Section section, Section.Message message, Object arg) {
            // Either message ends the wait. The observer removes itself first, so later updates
            // cannot show the dialog a second time. The dialog itself is posted to the UI thread.
            if (message == Section.Message.END_UPDATE || message == Section.Message.ITEMS_CHANGED) {
                section.removeObserver(this);
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        outer.showInviteDialog();
                    }
                });
            }
        }
    }

    static class InviteDialogListener extends FLDialogAdapter {
        final AcceptInviteObserver outer;

        InviteDialogListener(AcceptInviteObserver parent) {
            this.outer = parent;
        }

        @Override
        public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
            // This acts only when the section is unloaded, which matches the open-magazine label.
            // It opens the section by the invite's remote id, with "invite" as the source.
            if (!this.outer.sectionFragment.section.isLoaded()) {
                super.onPositiveButtonClicked(dialogFragment);
                ActivityUtil.openSection(this.outer.activity, this.outer.invite.remoteid, "invite");
            }
        }

        @Override
        public final void onDismissed(DialogFragment dialogFragment) {
            // With the section loaded, closing the dialog in any way resets the fragment's flip
            // pages; this is skipped while the fragment has no flip views.
            if (this.outer.sectionFragment.section.isLoaded()) {
                FlipTransitionViews flipViews = this.outer.sectionFragment.flipViews;
                if (flipViews != null) {
                    flipViews.resetPages();
                }
            }
        }
    }

    /**
     * Shows a dialog of the invite's result, on the main thread, while the screen is still there.
     */
    static class ShowDialogTask implements Runnable {
        final AcceptInviteObserver outer;
        final FLAlertDialogFragment dialog;

        ShowDialogTask(AcceptInviteObserver parent, FLAlertDialogFragment dialog) {
            this.outer = parent;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // If the activity is no longer active, the dialog is not shown at all.
            if (this.outer.activity.isActive) {
                this.dialog.show(this.outer.activity, "invite_result");
            }
        }
    }
}
