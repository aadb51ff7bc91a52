package flipboard.model.flapresponse;

/**
 * The server's short link for a URL.
 */
public class ShortenURLResponse {
    public boolean success;
    public String result;
}
