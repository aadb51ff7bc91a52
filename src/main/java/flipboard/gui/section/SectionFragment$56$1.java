package flipboard.gui.section;

class SectionFragment$56$1 implements Runnable {
    final SectionFragment$56 outer;

    SectionFragment$56$1(SectionFragment$56 parent) {
        this.outer = parent;
    }

    @Override
    public void run() {
        // Posted to the main thread when audio becomes active.
        this.outer.fragment.onAudioStateChanged();
    }
}
