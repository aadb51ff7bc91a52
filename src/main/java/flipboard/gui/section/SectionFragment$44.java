package flipboard.gui.section;

class SectionFragment$44 implements Runnable {
    final int position;
    final SectionScrubber scrubber;
    final SectionFragment sectionFragment;

    SectionFragment$44(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int i) {
        this.sectionFragment = sectionFragment;
        this.scrubber = sectionScrubber;
        this.position = i;
    }

    @Override
    public void run() {
        // The scrubber and current index move to the same position before the listener is
        // notified.
        this.scrubber.setPosition(this.position);
        this.sectionFragment.setCurrentIndex(this.position);
        if (this.sectionFragment.pageChangeListener != null) {
            // The index is captured now so the listener receives this value, even if currentIndex
            // changes before rendering completes.
            final int i = this.sectionFragment.currentIndex;
            this.sectionFragment.flipboardManager.runOnUiThreadAfterRender("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new Runnable() {
                @Override
                public void run() {
                    SectionFragment$44.this.sectionFragment.pageChangeListener.onPageChanged(i);
                }
            });
        }
    }
}
