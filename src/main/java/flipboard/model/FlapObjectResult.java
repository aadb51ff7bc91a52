package flipboard.model;

/**
 * The server's answer to a request that changes something: whether it succeeded, with what it made.
 */
public class FlapObjectResult<T> {
    public boolean success;
    public String errormessage;
    public T result;
}
