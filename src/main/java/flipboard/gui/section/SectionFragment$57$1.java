package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

class SectionFragment$57$1 implements Callback {
    final SectionFragment$57 outer;

    SectionFragment$57$1(SectionFragment$57 parent) {
        this.outer = parent;
    }

    /**
     * Makes the result view lay itself out again on the next layout pass.
     */
    @Override
    public final void onResult(Object view) {
        ((View) view).forceLayout();
    }
}
