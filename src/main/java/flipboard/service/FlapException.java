package flipboard.service;

/**
 * The server answered, but not with what was asked for.
 */
public class FlapException extends RuntimeException {

    public FlapException(String message) {
        super(message);
    }
}
