package flipboard.model.flapresponse;

/**
 * The server's short link for a URL.
 */
public class FlipusResponse {
    public Flus flus;

    public static class Flus {
        public boolean ok;
        public String url;
    }
}
