package flipboard.model.flapresponse;

/**
 * The server's answer to checking whether a user name is free (FlapNetwork's reply type; its callers add its fields).
 */
public class CheckUsernameResponse {
}
