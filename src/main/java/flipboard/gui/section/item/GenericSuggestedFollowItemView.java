package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A box of suggestions to follow (people, topics, magazines): its title and text.
 */
public class GenericSuggestedFollowItemView extends SimpleItemView {

    public GenericSuggestedFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
