package flipboard.model;

/**
 * One section a search found.
 */
public class SearchResultItem {
    /** The section's remote id (the server sends it as a string). */
    public Object remoteid;
    public String title;
}
