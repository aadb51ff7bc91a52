package flipboard.model;

/**
 * An item's image: its address and the size of the original.
 */
public class Image {
    public String url;
    public int original_width;
    public int original_height;
    /** A drawing or a chart rather than a photo: never laid out full bleed. */
    public boolean graphic;

    public int getOriginal_width() {
        return original_width;
    }

    public int getOriginal_height() {
        return original_height;
    }

    public boolean isGraphic() {
        return graphic;
    }

    /** The address to load for a view of this size; this image has one address. */
    public String getBestFitUrl(int width, int height) {
        return url;
    }
}
