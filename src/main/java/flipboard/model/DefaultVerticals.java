package flipboard.model;

import java.util.List;

/**
 * The verticals (root topics) the board creator starts with: the default_verticals.json asset.
 */
public class DefaultVerticals {
    public List<TopicInfo> verticals;
}
