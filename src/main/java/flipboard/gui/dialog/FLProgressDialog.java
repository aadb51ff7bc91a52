package flipboard.gui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while work the person waits for runs.
 */
public class FLProgressDialog extends ProgressDialog {

    public FLProgressDialog(Context context, int messageRes) {
        super(context);
        setIndeterminate(true);
        setMessage(context.getString(messageRes));
    }
}
