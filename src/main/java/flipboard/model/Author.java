package flipboard.model;

import flipboard.service.Account;

/**
 * Someone shown by name and face, such as a person in an item's face pile.
 */
public class Author {
    public String authorDisplayName;
    public Image authorImage;
    public String userid;

    /** Nobody: a blank face. */
    public Author() {
    }

    public Author(Account account) {
        userid = account.userService.userid;
        authorDisplayName = account.userService.userid;
    }
}
