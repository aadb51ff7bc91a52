package flipboard.gui.section.item;

import android.content.Context;

/**
 * A box that tells the user of something to do (add a service, find friends, make an account, complete a
 * profile): its title and text.
 */
public class EducationModuleView extends SimpleItemView {

    public EducationModuleView(Context context) {
        super(context);
    }
}
