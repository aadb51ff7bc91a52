package flipboard.model.flapresponse;

/**
 * The server's answer to flagging an item, a comment or a user.
 */
public class FlipboardBaseResponse {
    public boolean success;
    public String errormessage;
}
