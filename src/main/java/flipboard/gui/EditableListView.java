package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be picked for editing: while editing, a tap checks or unchecks a row.
 */
public class EditableListView extends ListView {

    public EditableListView(Context context) {
        super(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditing(boolean editing) {
        clearChoices();
        setChoiceMode(editing ? CHOICE_MODE_MULTIPLE : CHOICE_MODE_NONE);
    }
}
