/*
 * Adds a company name to the state's follow-prompt blacklist, creating the list on first use. It
 * returns false when the name is already listed, which lets the caller skip a sync.
 */
package flipboard.service;

import flipboard.model.UserState;

import java.util.ArrayList;
import java.util.List;

public class CompanyFollowPromptChanger implements User.StateChanger {
    final User user;
    final String companyName;
    public CompanyFollowPromptChanger(User user, String companyName) { super(); this.user = user; this.companyName = companyName; }
    @Override
    public final boolean applyChange() {
        boolean ok = true;
        UserState state = user.userState;
        List<String> blacklist = state.state.data.flipboardCompanyFollowPromptBlacklist;
        if (blacklist == null) {
            state.state.data.flipboardCompanyFollowPromptBlacklist = blacklist = new ArrayList<String>();
        }
        else if (blacklist.contains(companyName)) {
            ok = false;
        }

        // A freshly created list is empty, so in that case the name is always added.
        if (ok) {
            blacklist.add(companyName);
        }
        return ok;
    }
}
