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

    /** The magazine of the row the handler's cursor stands on. */
    public static Magazine magazineFromDatabaseHandler(DatabaseHandler handler) {
        return JsonSerializationWrapper.fromJson(handler.getBlob("descriptor"), Magazine.class);
    }
}
