package flipboard.model;

import java.util.List;

/**
 * The sections a search found of one kind ("topic" and so on).
 */
public class SearchResultCategory {
    public String category;
    public List<SearchResultItem> searchResultItems;
}
