package flipboard.toolbox.rx;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Binds a stream to the screen or fragment that shows what it brings: once the host is gone (destroyed, or taken
 * off its screen), the stream ends and neither items nor an error reach the subscriber.
 */
public class BindTransformer {

    public static <T> Observable.Transformer<T, T> bind(final FlipboardActivity activity) {
        return whileAlive(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isActive;
            }
        });
    }

    public static <T> Observable.Transformer<T, T> bind(final FlipboardFragment fragment) {
        return whileAlive(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.isAdded();
            }
        });
    }

    private static <T> Observable.Transformer<T, T> whileAlive(final Func0<Boolean> alive) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeWhile(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T item) {
                        return alive.call();
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
                    @Override
                    public Observable<T> call(Throwable e) {
                        return alive.call() ? Observable.<T>error(e) : Observable.<T>empty();
                    }
                });
            }
        };
    }
}
