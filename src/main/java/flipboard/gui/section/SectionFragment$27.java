package flipboard.gui.section;

import flipboard.app.flipping.FlipTransitionViews;
import flipboard.util.Log;

import java.util.ArrayList;

import rx.functions.Action1;

class SectionFragment$27 implements Action1 {
    final SectionFragment sectionFragment;
    final FlipTransitionViews views;

    SectionFragment$27(SectionFragment sectionFragment, FlipTransitionViews flipTransitionViews) {
        this.sectionFragment = sectionFragment;
        this.views = flipTransitionViews;
    }

    @Override
    public void call(Object value) {
        // Pages are marked read only when no flip is running and the last group is showing. A copy
        // of groups is passed so later changes don't affect it.
        if (!this.views.isFlipping()) {
            int currentViewIndex = this.views.getCurrentViewIndex();
            if (currentViewIndex == this.sectionFragment.groups.size() - 1) {
                ArrayList list = new ArrayList(this.sectionFragment.groups);
                this.sectionFragment.markAsRead(currentViewIndex, list);
            } else {
                Log.main.info("no marking as read, you fast little flipper you!");
            }
        }
    }
}
