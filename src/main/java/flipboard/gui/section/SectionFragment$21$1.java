package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingContainer;

/**
 * Builds a group's page on demand, with the same setup that eagerly built pages get.
 */
class SectionFragment$21$1 implements FlippingContainer.ChildGenerator {
    final SectionFragment$21 outer;
    final Group group;

    SectionFragment$21$1(SectionFragment$21 parent, Group group) {
        this.outer = parent;
        this.group = group;
    }

    @Override
    public final FlippableChild createChild() {
        SectionPage createPageForGroup = SectionViewAdapter.getPageForGroup((FlipboardActivity) this.outer.sectionFragment.getActivity(), this.outer.sectionFragment.section, this.group, this.outer.sectionFragment.itemDisplayedCounter, this.outer.sectionFragment, this.outer.sectionFragment, this.outer.sectionFragment.navFrom);
        // Only the first group's page gets a header, and the primary header wins over the
        // secondary.
        if (this.group == this.outer.sectionFragment.groups.get(0)) {
            if (this.outer.sectionFragment.section.showsPrimaryHeader()) {
                createPageForGroup.showPrimaryHeader();
            } else if (this.outer.sectionFragment.section.showsSecondaryHeader()) {
                createPageForGroup.showSecondaryHeader();
            }
        }
        createPageForGroup.setIsOpenedFromThirdParty(this.outer.sectionFragment.isOpenedFromThirdParty);
        createPageForGroup.applySettings(this.outer.sectionFragment.pageSettings);
        // Position is relative to the page offset. For example, group index 5 with offset 2 gives
        // position 3.
        FlipUtil.updatePagePosition(createPageForGroup, this.outer.sectionFragment.flipState, this.outer.sectionFragment.groups.indexOf(this.group) - this.outer.sectionFragment.getPageOffset());
        createPageForGroup.prepareForDisplay();
        createPageForGroup.setScrubber(this.outer.sectionFragment.scrubber);
        return createPageForGroup;
    }
}
