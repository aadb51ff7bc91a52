package flipboard.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Response;

/**
 * A file the server keeps (v1/static/name) and the app follows: the last copy is kept in the app's files, and
 * each fetch asks for it again only if it changed since (its ETag). Each observer hears every load, of the kept
 * copy first, and each failure; a fetch runs in the background and the observers hear its outcome on that thread.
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
    private final File file;
    private String etag;

    RemoteWatchedFile(String name, Observer observer) {
        this.name = name;
        File dir = new File(FlipboardManager.instance.appContext.getFilesDir(), "watched");
        dir.mkdirs();
        file = new File(dir, name);
        addObserver(observer);
    }

    /** The observer hears the kept copy now, if there is one, and each load from here on. */
    synchronized void addObserver(Observer observer) {
        observers.add(observer);
        if (file.exists()) {
            try (BufferedSource in = Okio.buffer(Okio.source(file))) {
                byte[] data = in.readByteArray();
                etag = FlipboardManager.instance.sharedPreferences.getString("etag_" + name, null);
                observer.onLoaded(name, data, true);
            } catch (IOException e) {
                FlipboardManager.log.warning("could not read %s: %s", file, e);
            }
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** Asks the server for the file in the background. */
    void fetch() {
        FlipboardManager.instance.runInBackground("fetch " + name, new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResponseBody> response = FlapClient.fetchStaticFile(name, etag, null);
                    if (response.code() == 304) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        for (Observer observer : observers) {
                            if (response.code() == 503) {
                                observer.onMaintenance(name);
                            } else {
                                observer.onFailed(name);
                            }
                        }
                        return;
                    }
                    byte[] data = response.body().bytes();
                    synchronized (RemoteWatchedFile.this) {
                        try (OutputStream out = new FileOutputStream(file)) {
                            out.write(data);
                        }
                        etag = response.headers().get("ETag");
                        FlipboardManager.instance.sharedPreferences.edit().putString("etag_" + name, etag).apply();
                        for (Observer observer : observers) {
                            observer.onLoaded(name, data, false);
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
