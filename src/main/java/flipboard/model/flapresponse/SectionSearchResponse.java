package flipboard.model.flapresponse;

import flipboard.model.SearchResultCategory;

/**
 * One part of the server's answer to a section search: the sections found of one kind.
 */
public class SectionSearchResponse extends SearchResultCategory {
}
