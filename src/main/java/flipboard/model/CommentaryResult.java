package flipboard.model;

/**
 * The server's comments and other social activity on items (FlapNetwork's reply type; its callers add its fields).
 */
public class CommentaryResult {
}
