/*
 * Adds a URL to the user's hidden list. Only when the URL was newly added does it post an
 * ItemHidden event carrying the item and an undo message; the return value decides whether a sync
 * follows.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;

public class HiddenUrlChanger implements User.StateChanger {
    final User user;
    final String url;
    final FeedItem item;
    public HiddenUrlChanger(User user, String url, FeedItem item) { super(); this.user = user; this.url = url; this.item = item; }
    @Override
    public final boolean applyChange() {
        boolean added = user.userState != null && user.userState.addHiddenURL(url);
        if (added) {
            user.sectionEventBus.post(new SectionFragment.ItemHidden(item, R.string.undo_hidden_post_user_message));
        }
        return added;
    }
}
