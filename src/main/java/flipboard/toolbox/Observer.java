package flipboard.toolbox;

/**
 * Receives the messages of an Observable it was added to: the observable itself, the message and its argument.
 */
public interface Observer<T, M, A> {

    void update(T observable, M message, A arg);
}
