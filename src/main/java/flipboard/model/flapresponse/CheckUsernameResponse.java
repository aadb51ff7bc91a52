package flipboard.model.flapresponse;

/**
 * The server's answer to checking whether a user name is free.
 */
public class CheckUsernameResponse {
    public boolean success;
    public boolean available;
}
