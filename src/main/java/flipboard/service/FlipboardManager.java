package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.FlavorModule;
import flipboard.app.FlipboardApplication;

/**
 * The app's central service: it holds the app context, the preferences and the services the app runs on.
 */
public class FlipboardManager {

    public static FlipboardManager instance;

    public final Context appContext;
    public final SharedPreferences sharedPreferences;
    public final PushServiceManager pushServiceManager;

    public FlipboardManager(FlipboardApplication application) {
        instance = this;
        appContext = application;
        sharedPreferences = application.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        pushServiceManager = FlavorModule.createPushServiceManager(application);
    }

    /** True until the first launch has run its course. */
    public boolean isFirstLaunch() {
        return sharedPreferences.getBoolean("first_launch", true);
    }

    public void clearFirstLaunch() {
        sharedPreferences.edit().putBoolean("first_launch", false).apply();
    }
}
