package flipboard.service;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * A file the server keeps (v1/static/name) that the app follows. Each fetch runs in the background; the
 * observers hear its outcome on that thread.
 */
public class RemoteWatchedFile {

    public interface Observer {
        void onLoaded(String path, byte[] data, boolean isCached);

        void onFailed(String path);

        /** The server is down for maintenance. */
        void onMaintenance(String path);
    }

    final String name;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    RemoteWatchedFile(String name, Observer observer) {
        this.name = name;
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    void fetch() {
        FlipboardManager.instance.runInBackground("fetch " + name, new Runnable() {
            @Override
            public void run() {
                Locale locale = Locale.getDefault();
                try {
                    Response<ResponseBody> response = FlapClient.getClient().fetchStaticFile(name, null, null, locale.getLanguage(), locale.toString()).execute();
                    byte[] data = response.isSuccessful() ? response.body().bytes() : null;
                    for (Observer observer : observers) {
                        if (data != null) {
                            observer.onLoaded(name, data, false);
                        } else if (response.code() == 503) {
                            observer.onMaintenance(name);
                        } else {
                            observer.onFailed(name);
                        }
                    }
                } catch (IOException e) {
                    FlipboardManager.log.warning("could not fetch %s: %s", name, e);
                    for (Observer observer : observers) {
                        observer.onFailed(name);
                    }
                }
            }
        });
    }
}
