package flipboard.activities;

/**
 * A fragment that shows one page of a screen, such as a section's pages.
 */
public class FlipboardPageFragment extends FlipboardFragment {

    /** The hosting screen, or null while there is none (or it is no FlipboardActivity). */
    public FlipboardActivity getFlipboardActivity() {
        return getActivity() instanceof FlipboardActivity ? (FlipboardActivity) getActivity() : null;
    }
}
