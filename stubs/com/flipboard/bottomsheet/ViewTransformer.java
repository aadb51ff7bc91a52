/*
 * Stand-in for the bottom sheet library (com.flipboard.bottomsheet), written from this app's calls
 * alone; see BottomSheetLayout.
 */
package com.flipboard.bottomsheet;

import android.view.View;

/**
 * Changes views along with the sheet as it moves: dims, scales or fades what lies under it.
 */
public interface ViewTransformer {

    /** position: how much of the sheet shows, in px; frameHeight: the layout's height. */
    void transformView(float position, float frameHeight, BottomSheetLayout parent, View sheet);
}
