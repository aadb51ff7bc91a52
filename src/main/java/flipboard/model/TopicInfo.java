package flipboard.model;

import java.util.List;

/**
 * A topic the pickers show: a section of feed type "topic" with its title; a root topic (a vertical) may hold
 * the topics under it.
 */
public class TopicInfo {
    public String remoteid;
    public String title;
    public String feedType;
    /** Chosen by the person, or preselected. */
    public boolean isSelected;
    public List<TopicInfo> children;
}
