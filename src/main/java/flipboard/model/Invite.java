package flipboard.model;

import flipboard.json.JsonSerializationWrapper;

/**
 * An invitation to contribute to a magazine: the magazine's section (its remote id and title) and the person who
 * sent it. Its string form travels in intents (as the section screen's and sign-up's "extra_invite"); fromString
 * reads it back.
 */
public class Invite {
    public String remoteid;
    public String title;
    public String authorDisplayName;

    /** The invite of a string form, or null for none. */
    public static Invite fromString(String invite) {
        return invite == null ? null : JsonSerializationWrapper.fromJson(invite, Invite.class);
    }

    @Override
    public String toString() {
        return JsonSerializationWrapper.toJson(this);
    }
}
