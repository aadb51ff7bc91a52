/*
 * Callers set the fields and setters before show. onCreateDialog reads them each time it builds
 * the dialog, using FLAlertDialog.Builder. A title string takes priority over a title resource,
 * and a list takes priority over a message. Buttons, list picks, cancel and dismiss are passed to
 * dialogListener only when one is set. Changing a field after the dialog exists does not change
 * the dialog already built.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * An alert dialog that lives as a fragment: a title, a message or a single-choice list, and a
 * positive and a negative button. What the person does goes to dialogListener.
 */
public class FLAlertDialogFragment extends DialogFragment {
    public String title;
    public String message;
    public FLDialogAdapter dialogListener;
    /**
     * 0 means unset, and onCreateDialog skips any title or button left at 0.
     */
    private int titleRes;
    private int positiveButtonRes;
    private int negativeButtonRes;
    private String[] items;
    /**
     * Stays 0 unless setSingleChoiceItems sets it.
     */
    private int checkedItem;

    /** Used when title is not set. */
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setPositiveButton(int textRes) {
        positiveButtonRes = textRes;
    }

    public void setNegativeButton(int textRes) {
        negativeButtonRes = textRes;
    }

    /** Shows these items as a list with the one at checkedItem marked (-1: none); a pick closes the dialog. */
    public void setSingleChoiceItems(String[] items, int checkedItem) {
        this.items = items;
        this.checkedItem = checkedItem;
    }

    public void show(FragmentActivity activity, String tag) {
        // Adds the dialog through the activity's support fragment manager under the given tag.
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(getActivity());
        // With neither a string nor a resource, the dialog has no title.
        if (title != null) {
            builder.setTitle(title);
        } else if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // When items are set, they replace the message; message is then ignored.
        if (items != null) {
            builder.params.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogListener != null) {
                        dialogListener.onSingleChoiceItemClick(FLAlertDialogFragment.this, which);
                    }
                    // The listener runs first, so onSingleChoiceItemClick comes before
                    // onDismissed.
                    dismiss();
                }
            });
        } else if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButtonRes != 0) {
            // AlertDialog closes itself after a button's listener runs, so onDismissed follows
            // this callback.
            builder.setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogListener != null) {
                        dialogListener.onPositiveButtonClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeButtonRes != 0) {
            builder.setNegativeButton(negativeButtonRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogListener != null) {
                        dialogListener.onNegativeButtonClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fragment's own handling runs before the listener hears of the cancel.
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every close, including a cancel, so one close can bring both onCancelled and
        // onDismissed.
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDismissed(this);
        }
    }
}
