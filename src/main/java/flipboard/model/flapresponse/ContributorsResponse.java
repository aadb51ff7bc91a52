package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.UserService;

/**
 * The server's list of a magazine's contributors.
 */
public class ContributorsResponse {
    public boolean success;
    public List<UserService> contributors;
}
