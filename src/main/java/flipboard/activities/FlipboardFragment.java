package flipboard.activities;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments; the screens that host them are FlipboardActivities.
 */
public class FlipboardFragment extends Fragment {
}
