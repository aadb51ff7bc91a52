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
            long syncNeededTimeSnapshot = user.syncNeededTime;

            user.uploadState(stateSnapshot);
        }
        else if (!user.uid.equals(user.flipboardManager.user.uid)) {

            user.flipboardManager.switchUser(user);
        }
    }
    final User user;
}
