package flipboard.model.flapresponse;

/**
 * The server's answer to making a short link for a URL (FlapNetwork's reply type; its callers add its fields).
 */
public class FlipusResponse {
}
