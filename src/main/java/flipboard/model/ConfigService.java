package flipboard.model;

/**
 * An outside service a user can link to the app's account (read from the app's services.json asset).
 */
public class ConfigService {
    public String id;
    /** The name people know the service by. */
    public String name;
    public boolean fromServer;
    public boolean isSubscriptionService;

    public String getName() {
        return name;
    }
}
