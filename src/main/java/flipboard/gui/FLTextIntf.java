package flipboard.gui;

/**
 * What rows and lists need of the app's text views, whichever of them a layout holds.
 */
public interface FLTextIntf {

    void setText(CharSequence text);

    void setVisibility(int visibility);
}
