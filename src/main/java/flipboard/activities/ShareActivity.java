/*
 * Handles an incoming share intent by finding a URL or a local image in its extras. Plain-text
 * files are read into the text, and other local files are treated as images. A URL is first
 * resolved on an IO thread through the flipus call, which yields the final URL and a preview
 * image. Either case ends in showShareSheet, which places a flip controller's sheet in the bottom
 * sheet and finishes the activity when the sheet is dismissed. Intents with no URL and no image
 * are forwarded to ComposeActivity.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.ViewTransformer;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FlipUIController;
import flipboard.model.FeedItem;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlapException;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.SocialHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareActivity extends FlipboardActivity {
    /**
     * Filled by the view binder after setContentView; used only when a preview image is shown.
     */
    View background;
    FLMediaView previewImage;

    /**
     * Read from the extras with "other_app" as default, then passed to the usage event and the
     * flip controller.
     */
    private String navigationSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Without extras, no content view is set and nothing else happens here; hasExtras is set
        // only on this path.
        if (extras != null) {
            hasExtras = true;
            setContentView(R.layout.share_activity);
            ButterKnife.bind(this);

            // A transparent sheet background with no default transformer lets showShareSheet
            // supply its own per-item transformer and backdrop.
            bottomSheet.setBackgroundColor(0);
            bottomSheet.setDefaultViewTransformer(null);

            Section section = null;
            if (extras.containsKey("extra_section_id")) {
                String sectionID = extras.getString("extra_section_id");
                // The section may stay null; it is passed through as is to the share sheet.
                section = flipboardManager.user.findSection(sectionID);
            }
            navigationSource = extras.getString("flipboard.extra.navigating.from", "other_app");
            String text = extras.getString(Intent.EXTRA_TEXT);
            Uri stream = (Uri)extras.get(Intent.EXTRA_STREAM);
            String imageurl = null;

            log.info("User wants to share this text: " + text);
            log.debug("and these are the extras %s", extras);

            if (stream != null) {
                log.debug("User wants to share this URI: %s", stream);
                String uri = FlipboardUtil.getPath(stream, this);
                // Local paths whose canonical form lies in the app's data directory are dropped,
                // so only EXTRA_TEXT is considered for them.
                if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://") && isInAppDataDir(new File(uri))) {
                    log.debug("Ignoring shared URI inside the application data directory: %s", stream);
                    uri = null;
                }

                if (uri != null) {
                    if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                        File file = new File(uri);
                        String mimetype = HttpUtil.getMimeType(file);
                        // A local file is read as text only when its MIME type is text/plain
                        // ignoring case; any other local file, including one with no known type,
                        // is taken as an image.
                        if (mimetype != null && mimetype.equalsIgnoreCase("text/plain")) {
                            // we'll load the text from the file
                            log.debug("User wants to share a text file, trying to read it: %s", uri);
                            // At most 10000 chars are read, in a single read call. A full buffer
                            // counts as truncated and its last char becomes an ellipsis. The chars
                            // read become the text.
                            char[] buf = new char[10000];
                            int length = 0;
                            try {
                                Reader reader = null;
                                try {
                                    reader = new BufferedReader(new FileReader(file));
                                    // read returns -1 on an empty file, and Math.max turns that
                                    // into 0, so the text becomes an empty string.
                                    length = Math.max(reader.read(buf, 0, 10000), 0);
                                    boolean truncated = length == 10000;
                                    if (truncated) {
                                        buf[9999] = '…';
                                    }
                                } finally {
                                    if (reader != null) {
                                        reader.close();
                                    }
                                }
                            } catch (IOException e) {
                                // If opening or reading fails, length stays 0 and the text becomes
                                // empty. If only close fails, the chars already read are kept.
                                Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, e);
                            }
                            // This replaces any EXTRA_TEXT; an empty result finds no URL below.
                            text = new String(buf, 0, length);
                        } else {
                            // we'll consider it an image
                            log.debug("User wants to share this image: %s", uri);
                            imageurl = uri;
                        }
                    } else {
                        // a URL is shared as text
                        text = uri;
                    }
                }
            }

            String url = null;
            if (text != null) {
                // Only one URL is used, taken from the set's iterator; text with no URL leaves url
                // null.
                Set<String> urls = AndroidUtil.findUrls(text, 0);
                if (urls.size() > 0) {
                    url = urls.iterator().next();
                }
            }

            if (url == null && imageurl == null) {
                // if there is no text, nor an image url in any of the extras,
                //  send them to ComposeActivity instead

                Intent i = new Intent(this, ComposeActivity.class);
                // All original extras are copied, so ComposeActivity sees the same text and
                // stream.
                i.putExtras(extras);
                startActivity(i);
                finish();
            } else {
                // Sharing proceeds only when canShare returns true; otherwise nothing further is
                // done here.
                if (SocialHelper.canShare()) {
                    if (url != null) {
                        final Section finalSection = section;
                        // The request runs on an IO thread, and results are delivered on the main
                        // thread. A response that is not ok throws FlapException inside map, which
                        // reaches onError.
                        FlapClient.getClient().flipus(url).subscribeOn(Schedulers.io()).map(new Func1<FlipusResponse, Pair<String, String>>() {
                                                     @Override
                                                     public Pair<String, String> call(FlipusResponse flipusResponse) {
                                                         if (flipusResponse.flus.ok) {
                                                             String url = flipusResponse.flus.url;
                                                             String imageUrl = null;
                                                             FlipusResponse.FlipData localFlipData = flipusResponse.getFlipData().second;
                                                             // Picks the first image whose smallest URL is not
                                                             // null; with no images the preview URL stays null.
                                                             if (localFlipData != null && localFlipData.images != null && !localFlipData.images.isEmpty()) {
                                                                 for (FlipusResponse.FlipData.FlipDataImage image : localFlipData.images) {
                                                                     imageUrl = image.getSmallestImageUrl();
                                                                     if (imageUrl != null) {
                                                                         break;
                                                                     }
                                                                 }
                                                             }
                                                             return new Pair<>(url, imageUrl);
                                                         } else {
                                                             throw new FlapException("Flipus response not ok.");
                                                         }
                                                     }
                                                 }
                        ).compose(BindTransformer.<Pair<String, String>>bind(this)).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ObserverAdapter<Pair<String, String>>() {
                                    @Override
                                    public void onNext(Pair<String, String> flipusPair) {
                                        final String flipusURL = flipusPair.first;
                                        final String imageURL = flipusPair.second;
                                        FeedItem fs = new FeedItem();
                                        // Only sourceURL is set on the item; the preview URL is
                                        // passed separately for the backdrop.
                                        fs.sourceURL = flipusURL;
                                        showShareSheet(finalSection, fs, imageURL);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Any failure, network or not-ok response, shows the same
                                        // toast and closes the activity.
                                        getToaster().show(R.drawable.content_drawer_ic_account_placeholder_off, getString(R.string.network_error_message));
                                        finish();
                                    }
                                });
                    } else if (!Uri.parse(imageurl).isRelative()) {
                        getToaster().show(R.drawable.content_drawer_ic_account_placeholder_off, getString(R.string.network_error_message));
                        finish();
                    } else {
                        // must be a file
                        FeedItem item = new FeedItem();
                        item.sourceURL = imageurl;
                        item.type = "image";
                        // A null preview URL means no dimmed backdrop or scaling transformer for
                        // file images.
                        showShareSheet(section, item, null);
                    }
                }
            }
        }
    }

    final void showShareSheet(Section section, final FeedItem item, String imageurl) {
        // An item without a source URL only shows a toast; the activity is not finished on this
        // path.
        if (item.getSourceURL() != null) {
            ViewTransformer transformer = null;
            if (imageurl != null) {
                // The backdrop starts fully transparent, and the transformer raises its alpha as
                // the sheet rises.
                background.setAlpha(0f);
                background.setBackgroundColor(getResources().getColor(R.color.black_translucent_80));
                Load.with(this).load(imageurl).into(previewImage);
                transformer = new BaseViewTransformer() {
                    @Override
                    public void transformView(float position, float frameHeight,
                                                BottomSheetLayout parent, View sheet) {
                        // Position over frame height, capped at 1. For position 300 and height
                        // 600, fraction is 0.5, giving alpha 0.5 and scale 0.5 + 0.25 = 0.75. At
                        // the cap, the scale reaches 1.
                        float fraction = position / frameHeight;
                        // safety guard
                        fraction = Math.min(fraction, 1f);
                        background.setAlpha(fraction);
                        previewImage.setScaleX(0.5f + 0.5f * fraction);
                        previewImage.setScaleY(0.5f + 0.5f * fraction);
                    }
                };
            }

            // One share event is submitted each time a sheet is shown.
            UsageHelper.createShareEvent(navigationSource).submit();

            final FlipUIController flipUIController = new FlipUIController(this, section, item, navigationSource, new FlipUIController.OnFlipFinishedListener() {
                @Override
                public void onFlipFinished() {
                    // Dismissing the sheet triggers the dismissed listener below, which finishes
                    // the activity.
                    bottomSheet.dismissSheet(null);
                }
            });
            flipUIController.onBeganEditingCaptionListener = new FlipUIController.OnBeganEditingCaptionListener() {
                @Override
                public void onBeganEditingCaption() {
                    bottomSheet.expandSheet();
                }
            };

            bottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    // The keyboard is hidden whenever the sheet leaves the expanded state, for
                    // example after caption editing.
                    if (state != BottomSheetLayout.State.EXPANDED) {
                        AndroidUtil.hideSoftKeyboard(ShareActivity.this);
                    }
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        // The listener removes itself once hidden, so it does not outlive this
                        // sheet.
                        bottomSheet.removeOnSheetStateChangeListener(this);
                    }
                }
            });

            // Copied to a final local so the posted Runnable can use it.
            final ViewTransformer sheetTransformer = transformer;
            // Posting runs the block later from the view's message queue, not during the current
            // call.
            bottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    bottomSheet.setPeekSheetTranslation(0);
                    bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                        @Override
                        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                            finish();
                            // Passing 0, 0 turns off the exit animation, since the sheet has
                            // already animated away. The listener then removes itself.
                            overridePendingTransition(0, 0);
                            bottomSheetLayout.removeOnSheetDismissedListener(this);
                        }
                    });

                    bottomSheet.showWithSheetView(flipUIController.sheetView, sheetTransformer);
                }
            });
        } else {
            getToaster().show(R.drawable.content_drawer_ic_account_placeholder_off, getString(R.string.network_error_message));
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. Matching the exact directory or
     * the directory plus a separator keeps "/data/app10" from matching "/data/app1". An
     * IOException counts as inside, so the path is ignored.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public final String getUsageName() {
        return "share";
    }
}
