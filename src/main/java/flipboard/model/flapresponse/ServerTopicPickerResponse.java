/*
 * Holds the server's success flag and its recommended topics, as feed section links.
 */
package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.FeedSectionLink;

/**
 * The server's recommended topics.
 */
public class ServerTopicPickerResponse {
    public boolean success;
    public List<FeedSectionLink> topics;
}
