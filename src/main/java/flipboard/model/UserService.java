package flipboard.model;

import java.util.List;

/**
 * A service account of a user as the server lists it: the app's own account or a linked outside service.
 */
public class UserService {
    public String service;
    public String userid;
    public boolean subscribed;
    public boolean entitled;
    public String subscriptionLevel;
    public List<WebLink> links;
    /** The profile of the app's own account: the person's name, user name, description and picture. */
    public String name;
    public String screenname;
    public String description;
    public String profileImage;

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /** A web link of the account's profile. */
    public static class WebLink {
    }
}
