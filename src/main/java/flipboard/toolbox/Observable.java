package flipboard.toolbox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Something that tells its observers of its changes. Observers may be added, removed and told from any thread;
 * a null observer is kept but never told.
 */
public class Observable<T, M, A> {

    private final List<Observer<T, M, A>> observers = new CopyOnWriteArrayList<>();
    /** What observers are told changed: this observable, unless it tells of another object. */
    private final T sender;

    @SuppressWarnings("unchecked")
    public Observable() {
        sender = (T) this;
    }

    /** An observable that tells of the sender's changes. */
    public Observable(T sender) {
        this.sender = sender;
    }

    public void addObserver(Observer<T, M, A> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<T, M, A> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(M message, A arg) {
        for (Observer<T, M, A> observer : observers) {
            if (observer != null) {
                observer.update(sender, message, arg);
            }
        }
    }
}
