package flipboard.model;

/**
 * The server's answer to sharing a URL with a comment (FlapNetwork's reply type; its callers add its fields).
 */
public class ShareWithCommentResult {
    public boolean success;
}
