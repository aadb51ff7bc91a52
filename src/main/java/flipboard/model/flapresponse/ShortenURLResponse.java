package flipboard.model.flapresponse;

/**
 * The server's answer to shortening a URL (FlapNetwork's reply type; its callers add its fields).
 */
public class ShortenURLResponse {
}
