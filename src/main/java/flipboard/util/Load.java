/*
 * Loads images for image views and fetches addresses to cache files. A Loader collects the
 * context, placeholder, circle flag and address, and into() shows the placeholder at once. It then
 * reads and decodes the bytes on the io scheduler, and sets the result on the main thread only if
 * the weak map still holds that same address for the view. read() is shared by into() and
 * downloadFile(): it fetches http and https addresses with the one OkHttp client and reads
 * anything else as a file path.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import flipboard.model.Image;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads images into views: Load.with(context).placeholder(..).load(url).into(view). The view shows the
 * placeholder at once and the image when it has come, from the web (http and https addresses) or from a
 * local file (a path or a file address).
 */
public class Load {

    /**
     * One client serves every web read in read(), whichever Loader asks.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /** The address each view waits for, so that a late image never replaces a newer one. */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    /**
     * Each call makes a fresh Loader, so a placeholder or circle crop set for one load never
     * carries over to the next.
     */
    public static Loader with(Context context) {
        return new Loader(context);
    }

    public static class Loader {
        private final Context context;
        private Drawable placeholder;
        private boolean circleCrop;
        /**
         * Read when into() or downloadFile() is called, so a later load() on the same Loader does
         * not change a fetch already under way.
         */
        private String url;

        Loader(Context context) {
            this.context = context;
        }

        /** Shows the image cut to a circle. */
        public Loader circleCrop() {
            circleCrop = true;
            return this;
        }

        public Loader placeholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Loader placeholderColor(int colorRes) {
            placeholder = new ColorDrawable(ContextCompat.getColor(context, colorRes));
            return this;
        }

        public Loader load(String url) {
            this.url = url;
            return this;
        }

        /** The image's address; no image leaves the placeholder. */
        public Loader load(Image image) {
            return load(image != null ? image.url : null);
        }

        /** Must be called on the main thread; a null address leaves the placeholder. */
        public void into(final ImageView view) {
            // The map is written before the null check, so a null address also supersedes an
            // earlier fetch: after into(v) with "a" and then into(v) with null, the callback for
            // "a" compares "a" with null and leaves the placeholder.
            view.setImageDrawable(placeholder);
            pending.put(view, url);
            if (url == null) {
                return;
            }
            // Captured so the callbacks compare the address of this call, not whatever the field
            // holds later.
            final String requested = url;
            Observable.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws IOException {
                    byte[] bytes = read(requested);
                    // decodeByteArray yields null for bytes that are no image; the callback then
                    // keeps the placeholder.
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    // A view asked for "a" and then "b" holds "b" in the map, so if "a" arrives
                    // last it is dropped instead of replacing the newer image.
                    if (bitmap != null && requested.equals(pending.get(view))) {
                        view.setImageDrawable(drawable(bitmap));
                    }
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // A failed read or a non-success response ends here: the failure is only
                    // logged and the placeholder stays.
                    Log.main.info("could not load %s: %s", requested, e);
                }
            });
        }

        /** Fetches the address into a file of the app's cache; the file comes on the io scheduler. */
        public Observable<File> downloadFile() {
            // The callable runs on each subscription, and each run makes a new temporary file with
            // a unique name in the cache directory.
            final String requested = url;
            return Observable.fromCallable(new Callable<File>() {
                @Override
                public File call() throws IOException {
                    File file = File.createTempFile("download", null, context.getCacheDir());
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(read(requested));
                    }
                    return file;
                }
            }).subscribeOn(Schedulers.io());
        }

        private Drawable drawable(Bitmap bitmap) {
            // The circle is drawn by RoundedBitmapDrawable, so the bitmap itself is never cropped.
            if (circleCrop) {
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                round.setCircular(true);
                return round;
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    /**
     * Blocking, so callers run it on the io scheduler; the address must not be null.
     */
    static byte[] read(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException(url + ": " + response.code());
                }
                // The whole body is read into memory, as is a file below.
                return response.body().bytes();
            }
        }
        try (BufferedSource source = Okio.buffer(Okio.source(new File(url.startsWith("file://") ? url.substring(7) : url)))) {
            return source.readByteArray();
        }
    }
}
