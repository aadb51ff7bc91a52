/*
 * Debounced click listener that opens help through HelpshiftHelper.showHelp for its AboutActivity;
 * ButterKnife's base class ignores a click arriving right after another.
 */
package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.HelpshiftHelper;

class HelpshiftClickListener extends DebouncingOnClickListener {
    final AboutActivity$$ViewBinder binder;
    final AboutActivity activity;

    HelpshiftClickListener(AboutActivity$$ViewBinder binder,
                           AboutActivity activity) {
        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        HelpshiftHelper.showHelp(activity, null);
    }
}
