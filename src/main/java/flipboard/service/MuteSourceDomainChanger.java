/*
 * Adds a domain to the muted source domains unless it is already there. It returns true whenever
 * state data exists, even for a duplicate, and false without state data.
 */
package flipboard.service;

public class MuteSourceDomainChanger implements User.StateChanger {
    final User user;
    final String domain;
    public MuteSourceDomainChanger(User user, String domain) { super(); this.user = user; this.domain = domain; }
    @Override
    public final boolean applyChange() {
        boolean ok = user.userState != null && user.userState.state != null &&
                user.userState.state.data != null;
        if (ok) {
            if (!user.userState.state.data.mutedSourceDomains.contains(domain)) {
                user.userState.state.data.mutedSourceDomains.add(domain);
            }
        }
        return ok;
    }
}
