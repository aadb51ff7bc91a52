package flipboard.model;

/**
 * The server's answer to lengthening a short URL (FlapNetwork's reply type; its callers add its fields).
 */
public class LengthenURLResponse {
}
