/*
 * AsyncTask whose background step clears the section's items and whose main-thread step shows a
 * relogin dialog for the given service, with FlipboardManager.ReloginDialogListener handling the
 * answer. While the manager's isReloggingIn flag is set, further tasks skip the prompt entirely.
 */
package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.toolbox.Format;

/**
 * Resets the section in the background, then asks the user to log in to the service again.
 */
class ReloginTask extends AsyncTask {
    final SectionObserver observer;
    final Section section;
    final Object serviceId;

    ReloginTask(SectionObserver observer, Section section, Object serviceId) {
        super();
        this.observer = observer;
        this.section = section;
        this.serviceId = serviceId;
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        if (section != null) {
            section.resetItems();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread after doInBackground. The flag is set even when no dialog can be
        // shown because there is no current activity or it is not resumed, so later tasks skip the
        // prompt for as long as the flag stays set.
        FlipboardManager flipboardManager = observer.user.flipboardManager;
        // The constructor accepts any Object as the service id; it must be a String, and the cast
        // happens here.
        String service = (String) this.serviceId;
        FlipboardManager.log.info("relogin %s, isReloggingIn=%s", service, flipboardManager.isReloggingIn);
        if (service != null && !flipboardManager.isReloggingIn) {
            ConfigService configService = flipboardManager.getConfigService(service);
            flipboardManager.isReloggingIn = true;
            FlipboardActivity activity = flipboardManager.currentActivity;
            if (activity != null && activity.resumed) {
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.title = Format.format(flipboardManager.appContext.getString(R.string.relogin_title_format), configService.getName());
                fragment.message = Format.format(flipboardManager.appContext.getString(R.string.relogin_message_format), configService.getName());
                fragment.setPositiveButton(R.string.ok_button);
                fragment.setNegativeButton(R.string.cancel_button);
                fragment.dialogListener = new FlipboardManager.ReloginDialogListener(flipboardManager, service, activity);
                fragment.show(activity.getSupportFragmentManager(), "relogin");
            }
        }
    }
}
