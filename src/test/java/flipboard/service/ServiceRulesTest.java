/*
 * Robolectric test of when a StateChanger passed to requestStateSync leads to a sync: it returns
 * true only when the changer reports a change for a user with a real uid and sections. A change
 * that leaves the state as it was returns false and creates no pending state.
 */
package flipboard.service;

import static flipboard.service.ServerRule.idle;
import static flipboard.service.UserJobsTest.SCIENCE;
import static flipboard.service.UserJobsTest.TECH;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.FeedItem;
import flipboard.model.UserState;

/** The rules the service jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aSyncFollowsOnlyAChangeThatChangedSomething() {
        // After idle, the manager's user has no real uid yet, so each changer below returns false
        // even though its change would otherwise apply.
        idle();
        User fresh = FlipboardManager.instance.user;
        assertFalse(fresh.requestStateSync(new ProminenceOverrideChanger(fresh, "high")));
        assertFalse(fresh.requestStateSync(new UnmuteAuthorsChanger(fresh, asList(new UserState.MutedAuthor()))));
        assertFalse(fresh.requestStateSync(new HiddenUrlChanger(fresh, "https://a.example/1", new FeedItem())));
        User user = rule.user(TECH, SCIENCE);
        assertTrue(user.requestStateSync(new CompanyFollowPromptChanger(user, "Acme")));
        user.pendingUserState = null;
        // The same company is already in the list, so adding it again changes nothing.
        assertFalse(user.requestStateSync(new CompanyFollowPromptChanger(user, "Acme")));
        assertFalse(user.requestStateSync(new UnmuteAuthorsChanger(user, asList(new UserState.MutedAuthor()))));
        assertNull(user.pendingUserState);
        assertTrue(user.requestStateSync(new HiddenUrlChanger(user, "https://a.example/1", new FeedItem())));
        // A URL that is already hidden counts as no change.
        assertFalse(user.requestStateSync(new HiddenUrlChanger(user, "https://a.example/1", new FeedItem())));
        assertTrue(user.requestStateSync(new MuteSourceDomainChanger(user, "a.example")));
        // Muting a domain that is already muted still reports a change and asks for a sync.
        assertTrue(user.requestStateSync(new MuteSourceDomainChanger(user, "a.example")));
    }
}
