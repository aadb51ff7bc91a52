package flipboard.model;

/**
 * An item's image.
 */
public class Image {
    public String url;
}
