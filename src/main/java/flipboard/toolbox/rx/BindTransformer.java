package flipboard.toolbox.rx;

import flipboard.activities.FlipboardActivity;
import rx.Observable;
import rx.functions.Func1;

/**
 * Binds a stream to the screen it works for: it ends once the screen is destroyed, so nothing reaches a gone screen.
 */
public class BindTransformer {

    public static <T> Observable.Transformer<T, T> bind(final FlipboardActivity activity) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeWhile(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T value) {
                        return activity.isActive;
                    }
                });
            }
        };
    }
}
