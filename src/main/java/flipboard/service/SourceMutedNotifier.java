/*
 * Runnable that posts a SourceMuted event on the user's section event bus, for section fragments
 * to receive.
 */
package flipboard.service;

import flipboard.gui.section.SectionFragment;

public class SourceMutedNotifier implements Runnable {
    final User user;
    public SourceMutedNotifier(User user) { super(); this.user = user; }
    @Override
    public void run() {
        user.sectionEventBus.post(new SectionFragment.SourceMuted());
    }
}
