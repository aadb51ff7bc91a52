package flipboard.toolbox.rx;

import rx.Subscriber;

/**
 * A Subscriber that ignores what it is not written for: subclasses override only the calls they need.
 */
public class SubscriberAdapter<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
