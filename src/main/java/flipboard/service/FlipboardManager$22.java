package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.Callback;

/**
 * Dialog callbacks for logging back into a service. Cancel, dismiss and the login result all clear
 * isReloggingIn.
 */
class FlipboardManager$22 extends FLDialogAdapter {
    final /* synthetic */ FlipboardActivity val$activity;
    final /* synthetic */ FlipboardManager this$0;
    final /* synthetic */ String val$service;

    FlipboardManager$22(FlipboardManager this$0, String service, FlipboardActivity activity) {
        this.this$0 = this$0;
        this.val$service = service;
        this.val$activity = activity;
    }

    @Override
    public final void onCancelled(DialogFragment dialog) {
        super.onCancelled(dialog);
        this.this$0.isReloggingIn = false;
    }

    @Override
    public final void onDismissed(DialogFragment dialog) {
        super.onDismissed(dialog);
        this.this$0.isReloggingIn = false;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        super.onPositiveButtonClicked(dialog);
        final User user = FlipboardManager.instance.user;
        final String serviceName = this.val$service;
        Intent loginIntent = new Intent(this.val$activity, ServiceLoginActivity.class);
        loginIntent.putExtra("service", serviceName);
        loginIntent.putExtra("viewSectionAfterSuccess", true);
        loginIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
        // Captured before login so the account ids can be compared once the login activity
        // returns.
        final Account oldAccount = user.getAccountByService(serviceName);
        this.val$activity.startActivityForResult(loginIntent, 200, new FlipboardActivity.ActivityResultListener() {
            @Override
            public final void onActivityResult(int request, int result, Intent data) {
                FlipboardManager$22.this.this$0.isReloggingIn = false;
                // -1 is Activity.RESULT_OK.
                if (result == -1) {
                    Account newAccount = user.getAccountByService(serviceName);
                    FlipboardManager.log.info("relogin succeeded: old=%s, new=%s", oldAccount, newAccount);
                    // If the user id is unchanged, or either account is missing, sections are
                    // refreshed in place. If a different account signed in, private sections tied
                    // to that service are removed instead.
                    if (oldAccount == null || newAccount == null || oldAccount.getUserId().equals(newAccount.getUserId())) {
                        user.refreshSectionsForAccount(newAccount);
                    } else {
                        user.removeMatchingPrivateSections(serviceName);
                    }
                    // After a successful relogin every open SectionActivity is finished.
                    FlipboardActivity.forEachActivity(SectionActivity.class, new Callback() {
                        @Override
                        public final void onResult(Object obj) {
                            ((SectionActivity) obj).finish();
                        }
                    });
                } else {
                    FlipboardManager.log.info("relogin failed: %s", FlipboardManager$22.this.val$service);
                }
            }
        });
    }
}
