package flipboard.model.flapresponse;

/**
 * The server's answer to making a short link for a section (FlapNetwork's reply type; its callers add its fields).
 */
public class ShortenSectionResponse {
}
