/*
 * Delegates unmuting the given authors to the user state and returns its result, which decides
 * whether a sync follows. Without a user state it logs an error and returns false.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.List;

public class UnmuteAuthorsChanger implements User.StateChanger {
    final User user;
    final List authors;
    public UnmuteAuthorsChanger(User user, List authors) { super(); this.user = user; this.authors = authors; }
    @Override
    public final boolean applyChange() {
        if (user.userState != null) {
            return user.userState.unmuteAuthors(authors);
        }
        Log.main.error("Can't unmute user, currentState is null");
        return false;
    }
}
