package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Handles the save button.
 */
class UpdateAccountActivity$$ViewBinder$2 extends DebouncingOnClickListener {
    final UpdateAccountActivity$$ViewBinder this$0;
    final UpdateAccountActivity val$target;

    UpdateAccountActivity$$ViewBinder$2(UpdateAccountActivity$$ViewBinder this$0, UpdateAccountActivity target) {
        this.this$0 = this$0;
        this.val$target = target;
    }

    @Override
    public final void doClick(View view) {
        this.val$target.saveAccount();
    }
}
