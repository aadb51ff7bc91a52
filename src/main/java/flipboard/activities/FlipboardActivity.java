package flipboard.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Callback;
import flipboard.util.Log;

/**
 * The base of the app's screens. It hosts a bottom sheet over the content view, keeps the screen's lifecycle
 * flags, hands results and back presses to the listeners that ask for them, shows dialogs and toasts that go
 * away with the screen, and logs the screen's enter and exit usage events.
 */
public class FlipboardActivity extends AppCompatActivity {

    /** A view that wants the back press before the screen does; true: it used it. */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    public interface ActivityResultListener {
        void onActivityResult(int request, int result, Intent data);
    }

    /** The extra that tells which part of the app opened a screen; the usage events report it. */
    public static final String EXTRA_NAV_FROM = "flipboard.extra.navigating.from";

    /** The screens that are created and not destroyed yet, oldest first. */
    private static final List<FlipboardActivity> activities = new CopyOnWriteArrayList<>();

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    protected final Log log = Log.main;
    /** Between onCreate and onDestroy. */
    public boolean isActive;
    /** Between onStart and onStop: the screen can be seen. */
    public boolean isForeground;
    /** Between onResume and onPause. */
    public boolean resumed;
    /** Off: the screen logs its own enter and exit usage events. */
    public boolean defaultBehaviorEnabled = true;
    /** Set by a screen that was opened with extras to work on. */
    public boolean hasExtras;
    /** Holds the content view; sheets show over it. */
    public BottomSheetLayout bottomSheet;

    private final List<OnBackPressedListener> backPressedListeners = new CopyOnWriteArrayList<>();
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private View contentView;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomSheet = new BottomSheetLayout(this);
        isActive = true;
        activities.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        flipboardManager.currentActivity = this;
        submitUsageEvent(UsageEvent.EventAction.enter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        submitUsageEvent(UsageEvent.EventAction.exit);
    }

    /** The screen's enter or exit event, unless the screen logs its own. */
    private void submitUsageEvent(UsageEvent.EventAction action) {
        if (defaultBehaviorEnabled) {
            UsageEvent.create(action, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.type, getUsageName())
                    .set(UsageEvent.CommonEventData.nav_from, getIntent().getStringExtra(EXTRA_NAV_FROM)).submit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        activities.remove(this);
        if (flipboardManager.currentActivity == this) {
            flipboardManager.currentActivity = null;
        }
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, bottomSheet, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view goes into the bottom sheet layout, under any sheet. */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentView != null) {
            bottomSheet.removeView(contentView);
        }
        contentView = view;
        bottomSheet.addView(view, 0, params);
        if (bottomSheet.getParent() == null) {
            super.setContentView(bottomSheet);
        }
    }

    /** A page of the screen's flip view became the page that shows. */
    public void onPageEntered() {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.type, "page").submit();
    }

    /** The page that showed was flipped away. */
    public void onPageLeft() {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.type, "page").submit();
    }

    /** A sheet shows, or another took its place, over the content: the keyboard of the content goes away. */
    public void onSheetChanged() {
        AndroidUtil.hideSoftKeyboard(this);
    }

    /** The name the screen's usage events give it. */
    public String getUsageName() {
        return getActivityName();
    }

    public String getActivityName() {
        return getPageId();
    }

    public String getPageId() {
        return getClass().getSimpleName();
    }

    /** The toolbar of the screen's layout (id toolbar), if it has one. */
    public FLToolbar getToolbar() {
        return (FLToolbar) findViewById(R.id.toolbar);
    }

    public Toaster getToaster() {
        return new Toaster();
    }

    /** Shows the dialog unless the screen is going; it goes away with the screen at the latest. */
    public void showDialog(Dialog dialog) {
        if (!isFinishing()) {
            dialogs.add(dialog);
            dialog.show();
        }
    }

    public void dismissDialog(DialogInterface dialog) {
        dialogs.remove(dialog);
        dialog.dismiss();
    }

    public void showAlertDialog(FLAlertDialog.Builder builder) {
        showDialog(builder.create());
    }

    public DialogHelper getDialogHelper() {
        return new DialogHelper();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            dismissDialog(progressDialog);
            progressDialog = null;
        }
    }

    /** Called right after finish(): the screen leaves sliding out to the right. */
    public void afterFinish() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Listeners added last hear the back press first; a listener is held once. */
    public void addOnBackPressedListener(OnBackPressedListener listener) {
        if (!backPressedListeners.contains(listener)) {
            backPressedListeners.add(listener);
        }
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    /** A showing sheet is dismissed first; then the listeners may use the press; else the screen goes back. */
    @Override
    public void onBackPressed() {
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet(null);
            return;
        }
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** The listener gets the result of this request, once. */
    public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Hands each live screen of this type to the callback. */
    public static <T> void forEachActivity(Class<T> type, Callback<T> callback) {
        for (FlipboardActivity activity : activities) {
            if (type.isInstance(activity)) {
                callback.onResult(type.cast(activity));
            }
        }
    }

    /** Shows short messages over this screen. */
    public class Toaster {

        public void show(int iconRes, String text) {
            new FLToast(FlipboardActivity.this, iconRes, text).show();
        }
    }

    public class DialogHelper {

        public ProgressDialogParams createProgressDialog(int titleRes) {
            return new ProgressDialogParams(titleRes);
        }
    }

    /** A progress dialog to show in place of the screen's current one. */
    public class ProgressDialogParams {
        public boolean cancelable = true;
        private final int titleRes;

        ProgressDialogParams(int titleRes) {
            this.titleRes = titleRes;
        }

        public void show() {
            dismissProgressDialog();
            progressDialog = new FLProgressDialog(FlipboardActivity.this, titleRes);
            progressDialog.setCancelable(cancelable);
            showDialog(progressDialog);
        }
    }
}
