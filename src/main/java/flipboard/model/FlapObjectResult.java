package flipboard.model;

/**
 * The server's answer to a request that changes something: whether it succeeded.
 */
public class FlapObjectResult<T> {
    public boolean success;
}
