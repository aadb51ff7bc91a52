package flipboard.gui.section.item;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An item shown with a layout given to it, such as an item of a section's sidebar group, or the item that
 * refreshes the section.
 */
public class GenericSectionItemView extends SimpleItemView {

    /** The parent the view goes into, if known. */
    public GenericSectionItemView(Context context, ViewGroup parent, int layoutRes) {
        super(context, layoutRes);
    }
}
