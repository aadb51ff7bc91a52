package flipboard.gui.section;

class SectionFragment$43 implements Runnable {
    final SectionScrubber scrubber;
    final SectionFragment sectionFragment;

    SectionFragment$43(SectionFragment sectionFragment, SectionScrubber sectionScrubber) {
        this.sectionFragment = sectionFragment;
        this.scrubber = sectionScrubber;
    }

    @Override
    public void run() {
        // Jumps the scrubber and current index to the first page.
        this.scrubber.setPosition(0);
        this.sectionFragment.setCurrentIndex(0);
        if (this.sectionFragment.pageChangeListener != null) {
            // The index is captured now so the listener gets the value set here, even if
            // currentIndex changes before rendering finishes.
            final int i = this.sectionFragment.currentIndex;
            this.sectionFragment.flipboardManager.runOnUiThreadAfterRender("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new Runnable() {
                @Override
                public void run() {
                    SectionFragment$43.this.sectionFragment.pageChangeListener.onPageChanged(i);
                }
            });
        }
    }
}
