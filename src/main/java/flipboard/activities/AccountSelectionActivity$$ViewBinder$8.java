package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/**
 * Handles "forgot password". It opens the same account help URL as the Help button in showError.
 */
class AccountSelectionActivity$$ViewBinder$8 extends DebouncingOnClickListener {
    final /* synthetic */ AccountSelectionActivity$$ViewBinder this$0;
    final /* synthetic */ AccountSelectionActivity val$target;

    AccountSelectionActivity$$ViewBinder$8(AccountSelectionActivity$$ViewBinder this$0, AccountSelectionActivity accountSelectionActivity) {
        this.this$0 = this$0;
        this.val$target = accountSelectionActivity;
    }

    @Override
    public final void doClick(View doClick) {
        AccountSelectionActivity activity = this.val$target;
        String forgotPasswordURLString = FlipboardManager.instance.getConfig().AccountHelpURLString;
        // With no help URL configured the tap does nothing.
        if (forgotPasswordURLString != null) {
            FlipboardUtil.openUrl(activity, FlipboardManager.instance.buildUrl(forgotPasswordURLString));
        }
    }
}
