package flipboard.model;

import java.util.List;

/**
 * The server's list of a user's magazines.
 */
public class MagazineListResult {
    public List<Magazine> magazines;
}
