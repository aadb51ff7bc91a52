package flipboard.gui.section;

import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.FlippingContainer;
import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

class SectionFragment$11 implements Runnable {
    final SectionFragment fragment;

    // Keeps only the sidebar groups that no existing page group already shows
    class SidebarGroupFilter implements Func1<List<SidebarGroup>, List<SidebarGroup>> {
        SidebarGroupFilter() {
        }

        @Override
        public List<SidebarGroup> call(List<SidebarGroup> list) {
            for (SidebarGroup sidebarGroup : list) {
                Object found = null;
                int i = 0;
                // Stops at the first group already showing the same page; found stays null only
                // when no group matches.
                while (i < SectionFragment$11.this.fragment.groups.size() && found == null) {
                    Group group = (Group) SectionFragment$11.this.fragment.groups.get(i);
                    Object nextFound = (group.sidebarGroup == null || !group.sidebarGroup.samePage(sidebarGroup)) ? found : 1;
                    i++;
                    found = nextFound;
                }
                if (found == null) {
                    SectionFragment$11.this.fragment.sidebarGroups.add(sidebarGroup);
                }
            }
            // Returns a new list, so the caller cannot change sidebarGroups through the result.
            return new ArrayList(SectionFragment$11.this.fragment.sidebarGroups);
        }
    }

    SectionFragment$11(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        // Nothing happens until the flip views exist, and pages without a child are skipped.
        FlipTransitionViews flipViews = this.fragment.flipViews;
        if (flipViews != null) {
            for (FlippingContainer child : flipViews.getFlippableViews()) {
                SectionPage sectionPage = (SectionPage) child.getChild();
                if (sectionPage != null) {
                    sectionPage.refresh();
                }
            }
            // Cleared first because the filter appends to sidebarGroups, which would otherwise
            // keep entries from the previous run.
            this.fragment.sidebarGroups.clear();
            this.fragment.section.getSidebarGroups().map(new SidebarGroupFilter()).observeOn(Schedulers.computation()).subscribe();
        }
    }
}
