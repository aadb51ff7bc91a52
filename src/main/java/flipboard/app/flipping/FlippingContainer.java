package flipboard.app.flipping;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One page of a {@link FlipTransitionViews}: it holds the page's view, or the generator that
 * builds it the first time the page shows.
 */
public class FlippingContainer extends FrameLayout {

    public interface ChildGenerator {
        FlippableChild createChild();
    }

    /** A static page keeps its view when the pages are reset. */
    public boolean isStatic;
    private final ChildGenerator generator;
    private View child;

    public FlippingContainer(Context context, View child, ChildGenerator generator) {
        super(context);
        this.generator = generator;
        setChild(child);
    }

    /** The page's view, or null while it is not built yet. */
    public View getChild() {
        return child;
    }

    final void buildChild() {
        if (child == null && generator != null) {
            setChild((View) generator.createChild());
        }
    }

    /** Drops a built view that the generator can build again, so the page shows fresh content. */
    final void reset() {
        if (!isStatic && generator != null && child != null) {
            removeView(child);
            child = null;
        }
    }

    private void setChild(View view) {
        child = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
