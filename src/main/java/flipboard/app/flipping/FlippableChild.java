package flipboard.app.flipping;

/**
 * A page view that a {@link FlippingContainer.ChildGenerator} builds when its page is first shown.
 * Implemented by View subclasses.
 */
public interface FlippableChild {
}
