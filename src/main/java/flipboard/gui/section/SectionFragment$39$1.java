package flipboard.gui.section;

import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingContainer;

class SectionFragment$39$1 implements FlippingContainer.ChildGenerator {
    final SectionFragment$39 outer;
    final Group group;

    SectionFragment$39$1(SectionFragment$39 parent, Group group) {
        this.outer = parent;
        this.group = group;
    }

    @Override
    public final FlippableChild createChild() {
        // Same setup as the other page generator, except that the scrubber is set before the
        // settings and prepare.
        SectionPage createPageForGroup = SectionViewAdapter.getPageForGroup(this.outer.activity, this.outer.sectionFragment.section, this.group, this.outer.sectionFragment.itemDisplayedCounter, this.outer.sectionFragment, this.outer.sectionFragment, this.outer.sectionFragment.navFrom);
        // Only the first group's page gets a header, with primary preferred.
        if (this.group == this.outer.sectionFragment.groups.get(0)) {
            if (this.outer.sectionFragment.section.showsPrimaryHeader()) {
                createPageForGroup.showPrimaryHeader();
            } else if (this.outer.sectionFragment.section.showsSecondaryHeader()) {
                createPageForGroup.showSecondaryHeader();
            }
        }
        createPageForGroup.setScrubber(this.outer.sectionFragment.scrubber);
        createPageForGroup.setIsOpenedFromThirdParty(this.outer.sectionFragment.isOpenedFromThirdParty);
        createPageForGroup.applySettings(this.outer.sectionFragment.pageSettings);
        // Position is counted from the page offset, so index 0 with offset 1 gives -1.
        FlipUtil.updatePagePosition(createPageForGroup, this.outer.sectionFragment.flipState, this.outer.sectionFragment.groups.indexOf(this.group) - this.outer.sectionFragment.getPageOffset());
        createPageForGroup.prepareForDisplay();
        return createPageForGroup;
    }
}
