package flipboard.gui.section;

class SectionFragment$12 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$12(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        // Runs a full reload of the pages whenever this Runnable is run.
        this.fragment.reloadPages();
    }
}
