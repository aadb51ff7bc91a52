package flipboard.activities;

import android.os.Bundle;

/**
 * A fragment that shows one page of a screen, such as a section's pages.
 */
public class FlipboardPageFragment extends FlipboardFragment {

    /** Gives the fragment empty arguments, which a newInstance method replaces. */
    public void initialize() {
        setArguments(new Bundle());
    }

    /** The hosting screen, or null while there is none (or it is no FlipboardActivity). */
    public FlipboardActivity getFlipboardActivity() {
        return getActivity() instanceof FlipboardActivity ? (FlipboardActivity) getActivity() : null;
    }
}
