package flipboard.model;

/**
 * The server's answer to lengthening a short URL: the URL it stands for.
 */
public class LengthenURLResponse {
    public boolean success;
    public String result;
}
