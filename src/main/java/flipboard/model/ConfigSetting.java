package flipboard.model;

/**
 * The app's settings that change how it works.
 */
public class ConfigSetting {
    /** Load a user's sections, accounts, magazines and boards in the background. */
    public boolean LoadUserAsync;
}
