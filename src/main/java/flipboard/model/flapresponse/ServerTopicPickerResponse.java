package flipboard.model.flapresponse;

/**
 * The server's answer to asking for recommended topics (FlapNetwork's reply type; its callers add its fields).
 */
public class ServerTopicPickerResponse {
}
