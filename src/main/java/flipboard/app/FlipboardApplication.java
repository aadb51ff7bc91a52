package flipboard.app;

import android.app.Application;

import flipboard.app.flipping.FlipTransitionBase;
import flipboard.service.FlipboardManager;

/**
 * The app's Application: it creates the FlipboardManager singleton when the process starts.
 */
public class FlipboardApplication extends Application {

    public static FlipboardApplication instance;

    /** Set to go straight to the category picker on a first launch. */
    public boolean skipFirstLaunchCover;

    /** Set to give new users the default sections instead of the topic picker's. */
    public boolean skipTopicPicker;

    /** The device is a tablet (the is_tablet resource). */
    public boolean isTablet;

    /** The first-run pager opens on an intro page and hops to the topics by itself. */
    public boolean firstRunIntroEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        new FlipboardManager(this);
    }

    /** The user has signed in to the app's own account. */
    public boolean isSignedIn() {
        return !FlipboardManager.instance.user.hasNoFlipboardAccount();
    }

    /** Pages turn up and down. */
    public FlipTransitionBase.FlipMode getFlipMode() {
        return FlipTransitionBase.FlipMode.VERTICAL;
    }

    /** A phone-sized screen: lists show one column, grids three. */
    public boolean isSmallScreen() {
        return !isTablet;
    }
}
