/*
 * Shows the right invite prompt for a section when run, choosing by the state of the current user.
 * A user without a valid uid triggers a relaunch with an extra asking for the invite dialog, and
 * the current activity finishes. A user with no Flipboard account gets a sign-up dialog that
 * starts the login flow; anyone else gets a dialog to accept the invite. Declining either dialog
 * finishes the activity unless the section is already followed.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;

class InvitePrompt implements Runnable {
    final Invite invite;
    final SectionFragment sectionFragment;

    InvitePrompt(SectionFragment sectionFragment, Invite invite) {
        this.sectionFragment = sectionFragment;
        this.invite = invite;
    }

    @Override
    public void run() {
        final FlipboardActivity activity = (FlipboardActivity) this.sectionFragment.getActivity();
        // Nothing happens when the fragment has no activity or the activity is not active.
        if (activity != null && activity.isActive) {
            final FLAlertDialogFragment fragment;
            User user = this.sectionFragment.flipboardManager.user;
            if (!user.hasValidUid()) {
                // Restart the app so the invite dialog is shown after first launch
                FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = ActivityUtil.createLaunchIntent(activity);
                // REORDER_TO_FRONT brings an existing instance of the launch activity to the front
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_show_invite_dialog", true);
                activity.startActivity(intent);
                // The current activity finishes so only the relaunched one remains.
                activity.finish();
            } else if (user.hasNoFlipboardAccount()) {
                fragment = new FLAlertDialogFragment();
                fragment.setTitle(R.string.invite_needs_account_title);
                fragment.message = Format.format(activity.getString(R.string.invite_needs_account_message_format), this.invite.title);
                fragment.setPositiveButton(R.string.invite_sign_up_button);
                fragment.setNegativeButton(R.string.cancel_button);
                fragment.dialogListener = new FLDialogAdapter() {
                    @Override
                    public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
                        Intent loginIntent = ActivityUtil.createLoginIntent(activity, false, false, "invite");
                        // The invite travels to the login screen as its toString form; the result
                        // returns under FeedActivity.REQUEST_INVITE_SIGN_UP.
                        loginIntent.putExtra("extra_invite", InvitePrompt.this.invite.toString());
                        activity.startActivityForResult(loginIntent, FeedActivity.REQUEST_INVITE_SIGN_UP);
                    }

                    @Override
                    public final void onNegativeButtonClicked(DialogFragment dialogFragment) {
                        // Cancelling keeps the user on this section only if they already follow
                        // it.
                        if (!InvitePrompt.this.sectionFragment.section.isFollowed()) {
                            activity.finish();
                        }
                    }
                };
                // This dialog is posted to the UI thread; the accept dialog below is shown
                // directly.
                this.sectionFragment.flipboardManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.show(activity.getSupportFragmentManager(), "create_for_invite");
                    }
                });
            } else {
                fragment = new FLAlertDialogFragment();
                fragment.title = Format.format(this.sectionFragment.getString(R.string.invite_title_format), this.invite.authorDisplayName, this.invite.title);
                fragment.setPositiveButton(R.string.invite_accept_button);
                fragment.setNegativeButton(R.string.cancel_button);
                fragment.dialogListener = new FLDialogAdapter() {
                    // Set when the invite is accepted so that the later dismissal does not finish
                    // the activity.
                    public boolean accepted;

                    @Override
                    public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
                        InvitePrompt.this.sectionFragment.acceptInvite(InvitePrompt.this.invite);
                        this.accepted = true;
                    }

                    @Override
                    public final void onDismissed(DialogFragment dialogFragment) {
                        if (!this.accepted && !InvitePrompt.this.sectionFragment.section.isFollowed()) {
                            activity.finish();
                        }
                    }
                };
                fragment.show(activity, "accept_invite");
            }
        }
    }
}
