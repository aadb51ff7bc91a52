package flipboard.gui.section;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import flipboard.model.FeedItem;
import flipboard.toolbox.rx.RxBus;
import flipboard.util.Log;

/**
 * The section screen. So far it holds only the messages a user's sectionEventBus carries to it; the screen
 * itself and its numbered pieces come with the section screen's own work.
 */
public class SectionFragment {

    public static final Log log = Log.getLog("section");

    /** The item types the pages show (lower case); others show as status items. */
    public static final Collection<String> supportedItemTypes = new HashSet<>(Arrays.asList("post", "promotedaction",
            "image", "video", "status", "album", "audio", "list", "section", "sectioncover", "pagebox", "activity",
            "nativead", "rateme", "promotedvideo", "synthetic-action-refresh"));

    /** A message from the user's state to the section screens. */
    public abstract static class UserBusMessage implements RxBus.Event {

        public enum Type {
            SOURCE_MUTED, ITEM_HIDDEN
        }

        @Override
        public abstract Type getType();
    }

    /** An item was hidden: the screens drop it and offer to undo with the message. */
    public static class ItemHidden extends UserBusMessage {
        public final FeedItem item;
        public final int messageResId;

        public ItemHidden(FeedItem item, int messageResId) {
            this.item = item;
            this.messageResId = messageResId;
        }

        @Override
        public Type getType() {
            return Type.ITEM_HIDDEN;
        }
    }

    /** Authors or sources were muted: the screens show their items again without them. */
    public static class SourceMuted extends UserBusMessage {

        @Override
        public Type getType() {
            return Type.SOURCE_MUTED;
        }
    }
}
