/*
 * Replaces the bug-report email list in the user's state data and clears its unmodified flag;
 * without a user state nothing changes, yet success is still returned.
 */
package flipboard.service;

import java.util.List;

class BugReportEmailsChanger implements User.StateChanger {
    final User user;
    final List emails;
    BugReportEmailsChanger(User user, List emails) { super(); this.user = user; this.emails = emails; }
    @Override
    public final boolean applyChange() {
        if (user.userState != null) {
            user.userState.state.data.emailAddressesForBugReporting = emails;
            user.userState.state.unmodified = false;
        }
        return true;
    }
}
