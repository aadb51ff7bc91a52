package flipboard.service;

/**
 * Delivers push notifications to the app; each build flavour supplies its own.
 */
public abstract class PushServiceManager {
}
