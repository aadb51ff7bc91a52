/*
 * Stand-in for the Helpshift help center, which the app opens through HelpshiftHelper: its SDK runs only once
 * installed with the app's Helpshift keys, and it shows pages from Helpshift's servers, none of which is here.
 * showHelp shows the help center as a plain dialog.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;

public class HelpshiftHelper {

    /** Opens the help center at its start, or at the FAQ section given. */
    public static void showHelp(Activity activity, String faqSection) {
        new FLAlertDialog.Builder(activity).setTitle(R.string.help).setMessage(R.string.help_center_message)
                .setPositiveButton(R.string.ok, null).show();
    }
}
