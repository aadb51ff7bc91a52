package flipboard.model.flapresponse;

import java.util.Map;

/**
 * The server's count of unread notifications, by the remote id of the section that shows them.
 */
public class UnreadNotificationsResponse {
    public Map<String, Integer> unreadCounts;

    public int getUnreadCount(String remoteid) {
        Integer count = unreadCounts == null ? null : unreadCounts.get(remoteid);
        return count == null ? 0 : count;
    }
}
