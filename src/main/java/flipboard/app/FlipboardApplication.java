package flipboard.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import flipboard.app.flipping.FlipTransitionBase;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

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

    /** A build that can be debugged: debug menus show. */
    public boolean isDebugBuild;

    /** Turns off the simple-curation form of the item action bars, whatever the setting says. */
    public static boolean disableSimpleCuration;

    /** The first-run pager opens on an intro page and hops to the topics by itself. */
    public boolean firstRunIntroEnabled = true;

    /** Set to sign in without Smart Lock's saved passwords and hints: the e-mail form shows at once. */
    public static boolean smartLockDisabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        isDebugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        new FlipboardManager(this);
    }

    /** The app's version, as the manifest names it. */
    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /** The system's release and the app's build number (its version code). */
    public static String getBuildInfo() {
        return Format.format("Android %s, build %d", Build.VERSION.RELEASE, packageInfo().versionCode);
    }

    private static PackageInfo packageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isTablet() {
        return isTablet;
    }

    public boolean isTabletHorizontal() {
        return isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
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
