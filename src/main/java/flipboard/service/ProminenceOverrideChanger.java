/*
 * Stores the prominence override in the user's state data. It returns false, so no sync is
 * requested, when there is no user state.
 */
package flipboard.service;

public class ProminenceOverrideChanger implements User.StateChanger {
    final User user;
    final String prominence;
    public ProminenceOverrideChanger(User user, String prominence) { super(); this.user = user; this.prominence = prominence; }
    @Override
    public final boolean applyChange() {
        if (user.userState == null) {
            return false;
        }

        user.userState.state.data.prominenceOverrideType = prominence;
        return true;
    }
}
