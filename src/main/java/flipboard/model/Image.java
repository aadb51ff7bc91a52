package flipboard.model;

/**
 * An item's image (its callers add its members).
 */
public class Image {
}
