/*
 * Removes every subscribed section, walking from the end so that removals do not shift the indexes
 * still to visit; it always reports success.
 */
package flipboard.service;

class RemoveAllSectionsChanger implements User.StateChanger {
    final User user;
    RemoveAllSectionsChanger(User user) { super(); this.user = user; }
    @Override
    public final boolean applyChange() {
        for (int i = user.sections.size() - 1; i >= 0; i--) {
            final Section toDelete = user.sections.get(i);
            user.removeSection(toDelete);
        }
        return true;
    }
}
