package flipboard.gui.section;

import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippingContainer;

import java.util.List;

import rx.functions.Action1;

/**
 * Pages and groups are parallel lists that share an index. A null page is still passed to setPage
 * along with its generator.
 */
class SectionFragment$21 implements Action1 {
    final SectionFragment sectionFragment;
    final List groups;
    final List pages;

    SectionFragment$21(SectionFragment sectionFragment, List list, List list2) {
        this.sectionFragment = sectionFragment;
        this.pages = list;
        this.groups = list2;
    }

    @Override
    public void call(Object value) {
        int i = 0;
        while (i < this.pages.size()) {
            final SectionPage sectionPage = (SectionPage) this.pages.get(i);
            Group group = (Group) this.groups.get(i);
            FlippingContainer.ChildGenerator generator = new SectionFragment$21$1(this, group);
            if (sectionPage != null) {
                sectionPage.setIsOpenedFromThirdParty(this.sectionFragment.isOpenedFromThirdParty);
                sectionPage.applySettings(this.sectionFragment.pageSettings);
                FlipUtil.updatePagePosition(sectionPage, this.sectionFragment.flipState, i - this.sectionFragment.getPageOffset());
                sectionPage.prepareForDisplay();
            }
            this.sectionFragment.flipViews.setPage(i, sectionPage, generator);
            i++;
        }
        // Clamps the index to the last group, so index 7 with 5 groups becomes 4. It is applied
        // before the page count and current page are updated.
        this.sectionFragment.setCurrentIndex(Math.min(this.sectionFragment.currentIndex, this.sectionFragment.groups.size() - 1));
        this.sectionFragment.flipViews.setCurrentViewIndex(this.sectionFragment.currentIndex);
        this.sectionFragment.setPageCount(this.sectionFragment.groups.size());
        this.sectionFragment.updateCurrentPage(this.sectionFragment.currentIndex);
        this.sectionFragment.section.pagesLaidOut().subscribe();
    }
}
