package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

/**
 * The text view of item cards. Its text can flow around a block (a caret or an image) that takes
 * the top-right corner of the view.
 */
public class FLStaticTextView extends TextView implements FLTextIntf {

    public enum BlockType {
        TOP_RIGHT
    }

    private BlockType blockType;
    private int blockX;
    private int blockHeight;
    /** The text laid out around the block; null when there is no block to flow around. */
    private StaticLayout blockLayout;

    public FLStaticTextView(Context context) {
        super(context);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLStaticTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lines that lie within height px of the top end x px from the left of this view, leaving the
     * top-right corner free. A null type clears the block.
     */
    public void setBlock(BlockType type, int x, int height) {
        if (type != blockType || x != blockX || height != blockHeight) {
            blockType = type;
            blockX = x;
            blockHeight = height;
            requestLayout();
            invalidate();
        }
    }

    /** Shows the text with the line breaking and glyphs of its language (null: the device's). */
    public void setTextWithLanguage(String text, String language) {
        setTextLocale(language != null ? Locale.forLanguageTag(language) : Locale.getDefault());
        setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        blockLayout = null;
        CharSequence text = getText();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (blockType == null || blockHeight <= 0 || text.length() == 0 || width <= 0) {
            return;
        }
        int indent = Math.min(width - 1, Math.max(0, getMeasuredWidth() - getCompoundPaddingRight() - blockX));
        int[] rightIndents = new int[(int) Math.ceil(blockHeight / (float) getLineHeight()) + 1];
        // The last entry holds for every line after the block.
        Arrays.fill(rightIndents, 0, rightIndents.length - 1, indent);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setIndents(null, rightIndents)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding());
        if (getMaxLines() > 0) {
            builder.setMaxLines(getMaxLines()).setEllipsize(getEllipsize());
        }
        blockLayout = builder.build();
        int height = blockLayout.getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blockLayout == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getCompoundPaddingTop());
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        blockLayout.draw(canvas);
        canvas.restore();
    }
}
