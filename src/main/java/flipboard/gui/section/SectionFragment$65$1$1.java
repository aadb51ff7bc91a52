package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;

/**
 * Closes the activity. Posted to the UI thread once a contributor removal leaves the magazine not
 * visible.
 */
class SectionFragment$65$1$1 implements Runnable {
    final FlipboardActivity activity;
    final SectionFragment$65$1 outer;

    SectionFragment$65$1$1(SectionFragment$65$1 parent, FlipboardActivity flipboardActivity) {
        this.outer = parent;
        this.activity = flipboardActivity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
