package flipboard.model;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.DatabaseHandler;

/**
 * A magazine a user owns or contributes to.
 */
public class Magazine {
    public String remoteid;
    public String magazineTarget;
    public String title;
    /** "public" or "private": who sees the magazine besides its owner and contributors. */
    public String magazineVisibility;

    /** Anyone may see the magazine, so it stays to be seen by someone who stops contributing to it. */
    public boolean isMagazineVisible() {
        return !"private".equals(magazineVisibility);
    }

    /** The magazine of the row the handler's cursor stands on. */
    public static Magazine magazineFromDatabaseHandler(DatabaseHandler handler) {
        return JsonSerializationWrapper.fromJson(handler.getBlob("descriptor"), Magazine.class);
    }
}
