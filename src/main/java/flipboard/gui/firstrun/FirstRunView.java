package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FirstLaunchHelper;

/**
 * First-launch pager. Page 0 is the static cover, and every later page counts as the category
 * selector. A one-time hop hints that the pages can be flipped.
 */
public class FirstRunView extends FlipTransitionViews {

    public Button continueButton;
    public View infoView;
    private RemoteWatchedFile.Observer configObserver;
    private RemoteWatchedFile configFile;
    volatile boolean touchHandled = false;
    private final FlipTransitionViews.HopTask hopTask;
    private PageType currentPage;

    public FirstRunView(final Context context) {
        super(context, FlipboardApplication.instance.getFlipMode());
        // Flipping stops at the last page.
        canFlipPastEnd = false;

        View initialView;
        if (FlipboardApplication.instance.firstRunIntroEnabled) {
            initialView = inflate(context, R.layout.first_run_page_one, null);
            FLTextView wantToRead = (FLTextView) initialView.findViewById(R.id.first_run_page_two_intro_want_to_read);
            if (wantToRead != null) {
                wantToRead.setPaintFlags(wantToRead.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        } else {
            initialView = inflate(context, R.layout.first_run_empty, null);
            FLTextView wantToRead = (FLTextView) initialView.findViewById(R.id.first_run_want_to_read);
            FirstLaunchHelper.setSignInLink(wantToRead, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FirstLaunchCategoryPickerActivity) context).onSignInClicked(v);
                }
            });
            TextView loginInfo = (TextView) initialView.findViewById(R.id.first_run_login_info);
            ItemDisplayUtil.setupLinks(loginInfo);
        }

        if (FlipboardManager.alternateBranding) {
            ((ImageView) initialView.findViewById(R.id.logo_view)).setImageResource(R.drawable.logo_fliptuner);
        }

        addPage(initialView).isStatic = true;
        // Flips one page forward, or back when already on the last page, unless a touch came
        // first. Touching, starting a flip, leaving page 0 or detaching cancels it.
        hopTask = new FlipTransitionViews.HopTask() {
            public void run() {
                if (!touchHandled) {
                    // hop to second screen
                    int hopDirection = 1;
                    if (currentViewIndex == numberViews - 1) {
                        hopDirection = -1;
                    }
                    hopFlip(hopDirection);
                }
            }
        };
        if (FlipboardApplication.instance.firstRunIntroEnabled) {
            // The hop is only scheduled when the intro is enabled, one second after construction.
            FlipboardManager.instance.runDelayed(1000, hopTask);
        }
        currentPage = getCurrentPageType();
    }

    @Override
    public void setCurrentViewIndex(int index) {
        super.setCurrentViewIndex(index);
        if (touchHandled || index != 0) { // cancel the hop task once touched or off the first page
            hopTask.cancel();
        }
        currentPage = getCurrentPageType();
    }

    @Override
    protected final void onFlipFinished() {
        super.onFlipFinished();
        PageType newCurrentPage = getCurrentPageType();
        // Usage events are sent only when the page type actually changes: an exit for the old page
        // and an enter for the new one. Leaving the selector logs success 0; leaving the cover
        // logs success 1.
        if (currentPage != newCurrentPage) {
            UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            exitEvent.set(UsageEvent.CommonEventData.type, currentPage);

            if (currentPage == PageType.category_selector) {
                exitEvent.set(UsageEvent.CommonEventData.success, 0);
            } else if (currentPage == PageType.cover) {
                exitEvent.set(UsageEvent.CommonEventData.success, 1);
            }

            UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
            enterEvent.set(UsageEvent.CommonEventData.type, newCurrentPage);
            if (PageType.cover == getCurrentPageType()) {
                // The stored count is incremented before it is reported, so the first cover visit
                // reports 1.
                int appViewCount = FlipboardManager.instance.sharedPreferences.getInt("app_view_count", 0);
                FlipboardManager.instance.sharedPreferences.edit().putInt("app_view_count", ++appViewCount).apply();
                enterEvent.set(UsageEvent.CommonEventData.view_count, appViewCount);
            }

            // Users without an account are reported as new_user.
            boolean firstRun = FlipboardManager.instance.user.hasNoFlipboardAccount();
            if (firstRun) {
                exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
            } else {
                exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
            }
            exitEvent.submit();
            enterEvent.submit();
            currentPage = newCurrentPage;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the first touch sets the offset, placing it at least a quarter of the view from the
        // center. With viewWidth 1000 (margin 500), x=600 gives offset 250 and remainder -150.
        // x=50 gives offset -450 and remainder 0.
        if (!touchHandled) {
            touchHandled = true;
            hopTask.cancel();
            float margin;
            float coord;
            if (isVerticalFlip()) {
                margin = viewHeight / 2;
                coord = event.getY();
            } else {
                margin = viewWidth / 2;
                coord = event.getX();
            }
            float coordWithOrigin = coord - margin;
            float coordStepped = JavaUtil.clamp(coordWithOrigin, -margin, margin);
            if (coordStepped >= 0) {
                touchOffset = Math.max(coordStepped, margin / 2);
            } else {
                touchOffset = Math.min(coordStepped, margin / -2);
            }
            touchOffsetRemainder = coordStepped - touchOffset;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hopTask.cancel();
        // Marking the touch as handled makes a hop that still runs do nothing.
        touchHandled = true;
        if (configObserver != null) {
            configFile.removeObserver(configObserver);
            configObserver = null;
            configFile = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every config.json update shows the login info on the UI thread. The watch is removed on
        // detach.
        configObserver = new RemoteWatchedFile.Observer() {
            @Override
            public final void onLoaded(String path, byte[] rawData, boolean isCached) {
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoView();
                    }
                });
            }

            @Override
            public final void onFailed(String s) {

            }

            @Override
            public final void onMaintenance(String s) {

            }
        };
        configFile = FlipboardManager.instance.watchFile("config.json", configObserver);
    }

    @Override
    public final void onFlipStarted() {
        super.onFlipStarted();
        hopTask.cancel();
    }

    public final void setButtonEnabled(boolean enable) {
        continueButton.setEnabled(enable);
    }

    public final void showInfoView() {
        // Nothing is shown until infoView is set.
        if (infoView != null) {
            FLTextView v = (FLTextView) infoView.findViewById(R.id.first_run_login_info);
            v.setVisibility(View.VISIBLE);
            ItemDisplayUtil.setupLinks(v);
        }
    }

    public enum PageType {
        cover, category_selector
    }

    public final PageType getCurrentPageType() {
        switch (currentViewIndex) {
            case 0:
                return PageType.cover;
            default:
                return PageType.category_selector;
        }
    }
}
