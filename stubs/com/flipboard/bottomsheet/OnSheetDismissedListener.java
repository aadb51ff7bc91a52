/*
 * Stand-in for the bottom sheet library (com.flipboard.bottomsheet), written from this app's calls
 * alone; see BottomSheetLayout.
 */
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {

    /** The sheet of this layout was dismissed. */
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
