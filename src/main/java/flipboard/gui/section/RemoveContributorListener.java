/*
 * Handles the confirm button of a dialog that removes one contributor from a magazine. It asks the
 * section to remove the contributor, and its observer handles the server's answer. On success the
 * user's magazines are fetched again from the server. Then, if the magazine is still visible, the
 * section fetches new items; otherwise the hosting activity is finished, but only if it is still
 * attached and active. On failure a generic error toast shows, under the same activity condition.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

class RemoveContributorListener extends FLDialogAdapter {
    final String key;
    final Commentary commentary;
    final SectionFragment sectionFragment;
    final Magazine magazine;

    /**
     * The key is the magazine target, and the commentary names the contributor to remove;
     * SectionFragment passes the user's own id here when the user leaves a magazine.
     */
    RemoveContributorListener(SectionFragment sectionFragment, String key, Commentary commentary, Magazine magazine) {
        this.sectionFragment = sectionFragment;
        this.key = key;
        this.commentary = commentary;
        this.magazine = magazine;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
        // The observer gets this listener so that its callbacks can reach the fragment, its
        // section and the magazine.
        this.sectionFragment.section.removeContributor(this.key, this.commentary, new RemoveContributorObserver(this));
    }

    static class RemoveContributorObserver implements Flap.TypedResultObserver {
        final RemoveContributorListener outer;

        RemoveContributorObserver(RemoveContributorListener parent) {
            this.outer = parent;
        }

        @Override
        public final void onSuccess(Object obj) {
            FlipboardManager.instance.user.fetchMagazinesFromServer();
            // While the magazine stays visible the screen stays open and only its items are
            // refetched; the early return skips finishing the activity.
            if (this.outer.magazine.isMagazineVisible()) {
                this.outer.sectionFragment.section.fetchNew(true);
                return;
            }
            FlipboardActivity activity = (FlipboardActivity) this.outer.sectionFragment.getActivity();
            if (activity != null && activity.isActive) {
                // Finishing is posted with runOnUiThread. A detached fragment (null activity) or
                // an inactive activity is left alone.
                FlipboardManager.instance.runOnUiThread(new FinishActivityTask(this, activity));
            }
        }

        @Override
        public final void onFailure(String result) {
            FlipboardActivity activity = (FlipboardActivity) this.outer.sectionFragment.getActivity();
            if (activity != null && activity.isActive) {
                FLToast.showError(activity, activity.getString(R.string.generic_error));
            }
        }
    }

    static class FinishActivityTask implements Runnable {
        final FlipboardActivity activity;
        final RemoveContributorObserver outer;

        FinishActivityTask(RemoveContributorObserver parent, FlipboardActivity flipboardActivity) {
            this.outer = parent;
            this.activity = flipboardActivity;
        }

        @Override
        public void run() {
            this.activity.finish();
        }
    }
}
