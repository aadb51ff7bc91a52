package flipboard.service;

import flipboard.model.UserState;

/**
 * With a pending state, uploads it. With nothing pending, makes this user the manager's current
 * user if it is not already.
 */
class PendingStateRetry implements Runnable {
    PendingStateRetry(User user) {
        this.user = user;
    }
    @Override
    public void run() {
        if (user.pendingUserState != null) {
            UserState stateSnapshot = user.pendingUserState;
            // Cleared as the timer's upload clears them, so a later down sync is not held back.
            user.pendingUserState = null;
            user.syncNeededTime = 0;
            user.uploadState(stateSnapshot);
        }
        else if (!user.uid.equals(user.flipboardManager.user.uid)) {

            user.flipboardManager.setUser(user);
        }
    }
    final User user;
}
