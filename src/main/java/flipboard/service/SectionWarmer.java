/*
 * Rx action applied to each section. It warms up every section except Cover Stories, which is
 * skipped.
 */
package flipboard.service;

import rx.functions.Action1;

public class SectionWarmer implements Action1 {
    final User user;
    public SectionWarmer(User user) { super(); this.user = user; }
    @Override
    public void call(Object o) {
        Section section = (Section) o;
        if (!section.isCoverStories()) {
            section.warmUp();
        }
    }
}
