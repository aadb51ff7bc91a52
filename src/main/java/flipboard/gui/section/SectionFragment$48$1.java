package flipboard.gui.section;

import flipboard.activities.FeedActivity;

class SectionFragment$48$1 implements Runnable {
    final SectionFragment$48 outer;

    SectionFragment$48$1(SectionFragment$48 parent) {
        this.outer = parent;
    }

    /**
     * Reloads the section by its remote id through the hosting activity.
     */
    @Override
    public void run() {
        ((FeedActivity) this.outer.sectionFragment.getActivity()).refreshSection(this.outer.sectionFragment.section.tocSection.remoteid);
    }
}
