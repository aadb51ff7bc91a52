/*
 * Removes all the given domains from the muted source domains. It returns true whenever state data
 * exists, even if none of the domains were muted, so a sync still follows.
 */
package flipboard.service;

import java.util.List;

public class UnmuteSourceDomainsChanger implements User.StateChanger {
    final User user;
    final List domains;
    public UnmuteSourceDomainsChanger(User user, List domains) { super(); this.user = user; this.domains = domains; }
    @Override
    public final boolean applyChange() {
        boolean ok = user.userState != null && user.userState.state != null &&
                user.userState.state.data != null;
        if (ok) {
            user.userState.state.data.mutedSourceDomains.removeAll(domains);
        }
        return ok;
    }
}
