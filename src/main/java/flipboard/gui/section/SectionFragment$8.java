package flipboard.gui.section;

/**
 * Wraps updateItems in a Runnable so it can be queued and run later.
 */
class SectionFragment$8 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$8(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        this.fragment.updateItems();
    }
}
