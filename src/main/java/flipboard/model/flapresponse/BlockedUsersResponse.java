package flipboard.model.flapresponse;

/**
 * The server's answer to the list of blocked users (FlapNetwork's reply type; its callers add its fields).
 */
public class BlockedUsersResponse {
}
