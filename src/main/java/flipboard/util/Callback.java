package flipboard.util;

/**
 * Hands a result to the code that asked for it.
 */
public interface Callback<T> {

    void onResult(T result);
}
