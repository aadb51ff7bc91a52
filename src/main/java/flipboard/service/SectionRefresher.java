/*
 * Runnable that asks the given section to refresh its items, passing no callback.
 */
package flipboard.service;

public class SectionRefresher implements Runnable {
    final User user;
    final Section section;
    public SectionRefresher(User user, Section section) { super(); this.user = user; this.section = section; }
    @Override
    public void run() {
        section.refreshItems(null);
    }
}
