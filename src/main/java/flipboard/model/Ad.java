package flipboard.model;

/**
 * An ad the ad manager received: a native ad shows its item among the section's items; any other is a full-page
 * ad, shown on a page of its own once min_pages_before_shown pages were flipped.
 */
public class Ad {
    /** "native", or the kind of full-page ad. */
    public String ad_type;
    public FeedItem item;
    public int min_pages_before_shown;

    public boolean isNative() {
        return "native".equals(ad_type);
    }
}
