package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

/**
 * Waits for the invite's section to load after the invite was accepted, then shows the invite dialog once.
 */
class SectionFragment$13$1 implements Observer<Section, Section.Message, Object> {
    final SectionFragment$13 outer;

    SectionFragment$13$1(SectionFragment$13 parent) {
        this.outer = parent;
    }

    @Override
    public void update(final Section section, Section.Message message, Object arg) {
        if (message == Section.Message.END_UPDATE || message == Section.Message.ITEMS_CHANGED) {
            section.removeObserver(this);
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    outer.showInviteDialog();
                }
            });
        }
    }
}
