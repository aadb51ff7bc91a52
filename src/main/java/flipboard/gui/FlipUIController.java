/*
 * Builds the sheet's views once in the constructor and keeps the magazine rows in step with the
 * user's list while the sheet is attached to a window. Each tap on a row goes through flip, which
 * chains address() into a shareWithComment request with the caption. That work is subscribed on an
 * io thread, and its result is delivered on the main thread, where it shows a toast. Only a
 * successful result calls onFlipFinishedListener; every failure ends in the same generic error
 * toast.
 */
package flipboard.gui;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Collections;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.ShareWithCommentResult;
import flipboard.service.FlapClient;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The flip-into sheet: a caption and the user's magazines. A tap on a magazine flips the item into it (its
 * address, or a local picture's once uploaded, and the caption go to the server), then the host hears that the flip
 * is done.
 */
public class FlipUIController {

    public interface OnFlipFinishedListener {
        void onFlipFinished();
    }

    public interface OnBeganEditingCaptionListener {
        void onBeganEditingCaption();
    }

    /** The view to show in the host's bottom sheet. */
    public final View sheetView;
    /**
     * Called each time the caption gains focus. It may stay null, so set it before the caption can
     * take focus if the host must hear of it.
     */
    public OnBeganEditingCaptionListener onBeganEditingCaptionListener;

    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;
    final OnFlipFinishedListener onFlipFinishedListener;
    final FLEditText captionView;
    final ViewGroup magazinesView;

    public FlipUIController(FlipboardActivity activity, Section section, FeedItem item, String navFrom,
                            OnFlipFinishedListener onFlipFinishedListener) {
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.onFlipFinishedListener = onFlipFinishedListener;
        // The view is inflated with no parent, so its root's layout params are dropped and the
        // host that adds sheetView decides its size.
        sheetView = activity.getLayoutInflater().inflate(R.layout.flip_ui, null);
        captionView = (FLEditText) sheetView.findViewById(R.id.flip_ui_caption);
        magazinesView = (ViewGroup) sheetView.findViewById(R.id.flip_ui_magazines);
        captionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && onBeganEditingCaptionListener != null) {
                    onBeganEditingCaptionListener.onBeganEditingCaption();
                }
            }
        });
        // The magazines shown follow the user's list while the sheet shows; asking for it fetches it once.
        final Observer<User, User.Message, Object> magazinesObserver = new Observer<User, User.Message, Object>() {
            @Override
            public void update(User user, User.Message message, Object arg) {
                // Other messages are ignored. The rebuild is posted through runOnUiThread because
                // showMagazines changes views, whichever thread reported the change.
                if (message == User.Message.MAGAZINES_CHANGED) {
                    FlipUIController.this.activity.flipboardManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMagazines();
                        }
                    });
                }
            }
        };
        // The observer is registered only while the sheet is in a window, so a detached sheet
        // stops rebuilding its rows.
        sheetView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                FlipUIController.this.activity.flipboardManager.user.addObserver(magazinesObserver);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                FlipUIController.this.activity.flipboardManager.user.removeObserver(magazinesObserver);
            }
        });
        activity.flipboardManager.user.getMagazines();
        // Draws at once whatever list the user already holds; a later MAGAZINES_CHANGED replaces
        // these rows.
        showMagazines();
    }

    void showMagazines() {
        // The rows are rebuilt from scratch on each call, so repeated updates never duplicate
        // them.
        magazinesView.removeAllViews();
        // Converts 12 dp to px: at density 2.0 each row gets 24 px above and below its title.
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        for (final Magazine magazine : activity.flipboardManager.user.getAllMagazines()) {
            FLTextView row = new FLTextView(activity);
            row.setText(magazine.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(0, padding, 0, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own row's magazine, so a tap flips into the
                    // magazine shown on that row.
                    flip(magazine);
                }
            });
            magazinesView.addView(row);
        }
    }

    void flip(final Magazine magazine) {
        // With no section, a null section id is sent.
        final String sectionId = section != null ? section.tocSection.remoteid : null;
        // The caption is read at tap time, so an untouched field sends an empty string.
        final String caption = captionView.getText().toString();
        // Any upload in address() and the share request both run on the io thread; only the
        // subscriber's callbacks come back to the main thread.
        address().flatMap(new Func1<String, Observable<ShareWithCommentResult>>() {
            @Override
            public Observable<ShareWithCommentResult> call(String url) {
                return FlapClient.getClient().shareWithComment(caption, url, sectionId, Collections.singletonList(magazine.magazineTarget));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ShareWithCommentResult>() {
                    @Override
                    public void onNext(ShareWithCommentResult result) {
                        // A reply that reports no success is treated like a failure. The listener
                        // is not called, so the sheet stays open.
                        if (result.success) {
                            new FLToast(activity, Format.format(activity.getString(R.string.flip_ui_flipped_format), magazine.title)).show();
                            onFlipFinishedListener.onFlipFinished();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures from the upload, including the exception thrown in address(),
                        // and from the share request all land here. Nothing is retried.
                        FLToast.showError(activity, activity.getString(R.string.generic_error));
                    }
                });
    }

    /** The item's address; a local picture (a path) is uploaded first, and the address the server gives it flips. */
    Observable<String> address() {
        // An address with a scheme flips as it is. A path such as "/sdcard/pic.jpg" has no scheme,
        // so it is parsed as relative and taken for a local picture.
        if (!Uri.parse(item.sourceURL).isRelative()) {
            return Observable.just(item.sourceURL);
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the file's header, filling outWidth, outHeight and outMimeType without
        // loading pixels. If the file cannot be decoded, the sizes stay at -1 and the type at
        // null.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.sourceURL, size);
        return FlapClient.getClient().uploadImage(size.outWidth, size.outHeight, null,
                RequestBody.create(MediaType.parse(size.outMimeType != null ? size.outMimeType : "image/*"), new File(item.sourceURL)))
                .map(new Func1<FlapObjectResult<String>, String>() {
                    @Override
                    public String call(FlapObjectResult<String> result) {
                        // A failed upload becomes an error, so flip's onError shows the toast and
                        // no share is sent.
                        if (!result.success) {
                            throw new IllegalStateException(result.errormessage);
                        }
                        return result.result;
                    }
                });
    }
}
