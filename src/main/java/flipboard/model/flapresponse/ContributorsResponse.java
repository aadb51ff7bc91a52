package flipboard.model.flapresponse;

/**
 * The server's answer to the list of a magazine's contributors (FlapNetwork's reply type; its callers add its fields).
 */
public class ContributorsResponse {
}
