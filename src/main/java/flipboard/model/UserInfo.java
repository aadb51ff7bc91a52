package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * What the server knows of a user: its accounts, magazines, synced state and statistics.
 */
public class UserInfo {
    public boolean success;
    /** Why the server refused a request on the account (such as 1102, a wrong password), and its text. */
    public int errorcode;
    public String errormessage;
    public long userid;
    public boolean privateProfile;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public List<Magazine> magazines;
    /** The synced states asked for ("states=user"); the first is the user's state. */
    public List<UserState.State> states;
    /** The user's statistics. */
    public Map<String, Object> userState;

    public UserInfo get() {
        return this;
    }

    /** True when the server knows no such user. */
    public boolean empty() {
        return userid == 0;
    }
}
