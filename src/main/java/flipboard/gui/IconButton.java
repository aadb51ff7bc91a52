package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an icon on its left (android:drawableLeft). By default the icon sits right beside
 * the centred text; otherwise it stays at the button's left edge.
 */
public class IconButton extends Button {
    private boolean centerIconAndTextTogether = true;

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCenterIconAndTextTogether(boolean together) {
        centerIconAndTextTogether = together;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null) {
            int shift = 0;
            if (centerIconAndTextTogether) {
                // The text is centred in the room right of the icon; move the icon up to the text.
                int room = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                shift = Math.max(0, (room - (int) getPaint().measureText(getText().toString())) / 2);
            }
            icon.setBounds(shift, 0, shift + icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        super.onDraw(canvas);
    }
}
