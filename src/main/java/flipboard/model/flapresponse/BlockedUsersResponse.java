package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.UserService;

/**
 * The server's list of the users the user blocked.
 */
public class BlockedUsersResponse {
    public boolean success;
    public List<UserService> users;
}
