package flipboard.toolbox.rx;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * An event bus: events posted from any thread reach the subscribers of events(type) for their type.
 */
public class RxBus<E extends RxBus.Event, T extends Enum> {

    /** An event on a bus; its type is what subscribers choose by. */
    public interface Event {
        Enum getType();
    }

    private final Subject<E, E> subject = PublishSubject.<E>create().toSerialized();

    public void post(E event) {
        subject.onNext(event);
    }

    public Observable<E> events(final T type) {
        return subject.filter(new Func1<E, Boolean>() {
            @Override
            public Boolean call(E event) {
                return event.getType() == type;
            }
        });
    }
}
