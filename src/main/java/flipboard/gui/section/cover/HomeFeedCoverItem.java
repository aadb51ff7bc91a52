package flipboard.gui.section.cover;

import android.content.Context;

import flipboard.gui.section.item.SimpleItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The cover of a home feed: its first item's title and text. In cover mode it shows the section's title above
 * them; with the jitter animation, the cover nudges up and back when it shows, a hint that the pages flip.
 */
public class HomeFeedCoverItem extends SimpleItemView {

    public boolean coverMode;
    public boolean jitterAnimationEnabled;

    public HomeFeedCoverItem(Context context) {
        super(context);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        super.setItem(section, item);
        if (coverMode) {
            show(flipboard.app.R.id.item_author, section.getTitle());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (jitterAnimationEnabled) {
            animate().translationY(-getResources().getDisplayMetrics().density * 16).setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animate().translationY(0).setDuration(300);
                        }
                    });
        }
    }
}
