package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialogs: a title, a message and up to three buttons, built with {@link Builder}.
 */
public final class FLAlertDialog {

    private FLAlertDialog() {
    }

    public static class Builder {
        /** The platform builder that holds the dialog's parts; what has no method here is set on it. */
        public final AlertDialog.Builder params;

        public Builder(Context context) {
            params = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            params.setTitle(titleRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageRes) {
            params.setMessage(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.setMessage(message);
            return this;
        }

        /** A null listener just closes the dialog. */
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            params.setPositiveButton(textRes, listener);
            return this;
        }

        public Builder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
            params.setNeutralButton(textRes, listener);
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            params.setNegativeButton(textRes, listener);
            return this;
        }

        public AlertDialog create() {
            return params.create();
        }

        public AlertDialog show() {
            return params.show();
        }
    }
}
