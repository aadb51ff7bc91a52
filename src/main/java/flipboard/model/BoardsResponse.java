package flipboard.model;

import java.util.List;

/**
 * The server's list of a user's boards.
 */
public class BoardsResponse {
    public List<TocSection> results;
}
