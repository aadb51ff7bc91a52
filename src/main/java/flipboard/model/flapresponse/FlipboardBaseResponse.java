package flipboard.model.flapresponse;

/**
 * The server's answer to flagging an item, a comment or a user (FlapNetwork's reply type; its callers add its fields).
 */
public class FlipboardBaseResponse {
}
