package flipboard.model.flapresponse;

/**
 * The server's short link for a section.
 */
public class ShortenSectionResponse {
    public boolean success;
    public String result;
}
