package flipboard.app;

import android.app.Application;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        new FlipboardManager(this);
    }

    /** A phone-sized screen: lists show one column, grids three. */
    public boolean isSmallScreen() {
        return !isTablet;
    }
}
