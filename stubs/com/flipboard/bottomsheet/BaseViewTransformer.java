/*
 * Stand-in for the bottom sheet library (com.flipboard.bottomsheet), written from this app's calls
 * alone; see BottomSheetLayout.
 */
package com.flipboard.bottomsheet;

/**
 * The class the app's view transformers extend.
 */
public abstract class BaseViewTransformer implements ViewTransformer {
}
