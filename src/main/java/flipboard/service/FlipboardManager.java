package flipboard.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import flipboard.FlavorModule;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Callback;
import flipboard.util.Log;
import okhttp3.HttpUrl;

/**
 * The app's central service: it holds the app context, the preferences and the services the app runs on, the
 * database of the users' data, the threads work runs on, and the current user, which it loads at start.
 */
public class FlipboardManager {

    public static FlipboardManager instance;
    /** A build for China, without the sign-in services there are none of there (Google, Facebook, Account Kit). */
    public static boolean isChinaBuild;
    public static final Log log = Log.getLog("manager");
    /** A build under another brand shows that brand's logo. */
    public static boolean alternateBranding;

    public final Context appContext;
    public final SharedPreferences sharedPreferences;
    public final PushServiceManager pushServiceManager;
    public final Timer timer = new Timer("timer", true);
    /** Plays the audio of items. */
    public final FLAudioManager audioManager = new FLAudioManager();
    /** The outside services a user can link, from the services.json asset. */
    public final List<ConfigService> configServices;
    public boolean boardsEnabled = true;
    public User user;
    /** The screen resumed last, while it lives. */
    public FlipboardActivity currentActivity;
    /** Hears when the app's own account signs in or changes. */
    public final Observable<FlipboardManager, SectionsAndAccountMessage, Object> sectionsAndAccountObservable = new Observable<>(this);
    /** Set while the user is asked to sign in to a service again, so that one relogin runs at a time. */
    public boolean isReloggingIn;
    /** The searches people make most, from the trendingSearches.json file the server keeps. */
    public List<String> trendingSearches;
    public boolean playServicesUnavailable;
    /** Where the user came from into the app, for the next "app entered" event. */
    public String navFrom;
    /** Set from the developer settings ("developer_mode"): reports and overrides for the app's developers. */
    public boolean developerMode;
    /** This install's id, made at the first start. */
    public final String uniqueId;
    /** What a special build adds to what About tells of the build, or null. */
    public String extraBuildInfo;
    private volatile ConfigFirstLaunch firstLaunchConfig;
    private RemoteWatchedFile.Observer firstLaunchObserver;

    public enum SectionsAndAccountMessage {
        FLIPBOARD_ACCOUNT_UPDATED, FLIPBOARD_ACCOUNT_LOGGED_IN
    }

    public enum UpdateAccountMessage {
        SUCCEEDED, FAILED, FAILED_WITH_MESSAGE
    }

    public enum LoginMessage {
        SUCCEEDED, FAILED, SWITCHAROO
    }

    /** A build for the app's makers: unknown items and missing views are saved as crash reports. */
    public boolean internalBuild;
    /** Prints warnings meant for the app's makers. */
    public boolean debugMode;

    /** How the app's home shows the user's sections. */
    public enum RootScreenStyle {
        TAB
    }

    /** Runs background work in order, on one thread. */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "background");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SQLiteDatabase database;
    private final Flap flap = new Flap();
    private final ConfigSetting config = new ConfigSetting();
    private final AtomicInteger sectionsUpdating = new AtomicInteger();
    private boolean inForeground;
    private final List<RemoteWatchedFile> watchedFiles = new CopyOnWriteArrayList<>();
    static final long TICK_MILLIS = 15 * 60 * 1000;

    public FlipboardManager(FlipboardApplication application) {
        instance = this;
        appContext = application;
        internalBuild = application.isDebugBuild;
        sharedPreferences = application.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        pushServiceManager = FlavorModule.createPushServiceManager(application);
        new NetworkManager(application);
        configServices = Arrays.asList(loadJsonAsset(application, "services.json", ConfigService[].class));
        database = new SQLiteOpenHelper(application, "service.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : DatabaseHandler.TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        developerMode = sharedPreferences.getBoolean("developer_mode", false);
        if (!sharedPreferences.contains("unique_id")) {
            sharedPreferences.edit().putString("unique_id", UUID.randomUUID().toString()).apply();
        }
        uniqueId = sharedPreferences.getString("unique_id", null);
        // The current user is the one whose uid was stored last ("0" before any user has one).
        user = new User(sharedPreferences.getString("uid", "0"));
        // The file is fetched when the app comes to the front and at each tick of the timer.
        watchedFiles.add(new RemoteWatchedFile("trendingSearches.json", new TrendingSearchesObserver(this)));
        timer.schedule(new TickTask(this), TICK_MILLIS, TICK_MILLIS);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof FlipboardActivity) {
                    updateForActivity((FlipboardActivity) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                runDelayed(1000, new PauseCheck(FlipboardManager.this));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The screen in front, or null once the app went to the back (PauseCheck, posted when a screen
     * pauses, tells it unless another screen came up meanwhile). Coming to the front is entering the app: the
     * "app entered" event goes out (AppEnteredEvent) and the watched files are fetched again.
     */
    void updateForActivity(FlipboardActivity activity) {
        if (activity == null && currentActivity != null && currentActivity.resumed) {
            return;
        }
        boolean entering = activity != null && !inForeground;
        inForeground = activity != null;
        currentActivity = activity;
        if (entering) {
            runInBackground("app entered", new AppEnteredEvent(this, activity.getUsageName()));
            for (RemoteWatchedFile file : watchedFiles) {
                file.fetch();
            }
        }
    }

    /**
     * Makes the user the current one and syncs its state with the server's. The sync starts after the caller's
     * work on the main thread, so that an observer the caller adds next hears its end.
     */
    public void setUser(final User user) {
        this.user = user;
        onUidChanged(user);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                user.downSync(null);
            }
        });
    }

    /**
     * Signs in to the app's own account with a user name (or e-mail) and password. The observer hears
     * LoginMessage.SUCCEEDED once the signed-in user's first sync has ended, or FAILED (or SWITCHAROO) with a text.
     */
    public void login(String username, String password, Observer<FlipboardManager, LoginMessage, String> observer) {
        Flap.LoginRequest request = flap.new LoginRequest(user);
        request.observer = new LoginObserver(this, observer);
        request.username = username;
        request.password = password;
        request.submit();
    }

    /**
     * Fetches the server's file now and whenever it changes; the observer hears each load. A file already watched
     * gets the observer added.
     */
    public RemoteWatchedFile watchFile(String name, RemoteWatchedFile.Observer observer) {
        for (RemoteWatchedFile file : watchedFiles) {
            if (file.name.equals(name)) {
                file.addObserver(observer);
                file.fetch();
                return file;
            }
        }
        RemoteWatchedFile file = new RemoteWatchedFile(name, observer);
        watchedFiles.add(file);
        file.fetch();
        return file;
    }

    /**
     * Runs on the timer's thread every TICK_MILLIS: the watched files are fetched again, and a state upload that
     * waited for the network is retried.
     */
    void onTimerTick() {
        for (RemoteWatchedFile file : watchedFiles) {
            file.fetch();
        }
        if (user.pendingUserState != null && NetworkManager.instance.isConnected()) {
            runInBackground("retry state upload", new PendingStateRetry(user));
        }
    }

    /** Client-side experiments run for users of the default locale's language only when it is English. */
    public boolean canRunClientExperiment() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    /** The JSON asset read as the type; an asset that is missing is an error of the build. */
    public static <T> T loadJsonAsset(Context context, String name, Class<T> type) {
        try (InputStream in = context.getAssets().open(name)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(name + " is missing", e);
        }
    }

    /** Whether taps may open other sections (people, magazines) from lists; they always may in this app. */
    public static boolean isNavigationDisabled() {
        return false;
    }

    /** True until the first launch has run its course. */
    public boolean isFirstLaunch() {
        return sharedPreferences.getBoolean("first_launch", true);
    }

    public void clearFirstLaunch() {
        sharedPreferences.edit().putBoolean("first_launch", false).apply();
    }

    public ConfigSetting getConfig() {
        return config;
    }

    /** A URL of the app's web pages: one without a scheme is on the server's site. */
    public String buildUrl(String url) {
        return HttpUrl.get(FlapClient.getBaseUrl()).resolve(url).toString();
    }

    public boolean isOffline() {
        return !NetworkManager.instance.isConnected();
    }

    /** The user has no account of the app's own. */
    public boolean isLoggedOut() {
        return user.hasNoFlipboardAccount();
    }

    /**
     * Readies the first launch's configuration for a user who starts outside it: the server's config.json, the file
     * the first launch's picker watches. Its kept copy is read at once; each fetch brings the latest.
     */
    public void prepareFirstLaunch() {
        if (firstLaunchObserver == null) {
            firstLaunchObserver = new RemoteWatchedFile.Observer() {
                @Override
                public void onLoaded(String path, byte[] data, boolean isCached) {
                    firstLaunchConfig = JsonSerializationWrapper.fromJson(data, ConfigFirstLaunch.class);
                }

                @Override
                public void onFailed(String path) {
                    log.warning("no first launch configuration: %s", path);
                }

                @Override
                public void onMaintenance(String path) {
                    onFailed(path);
                }
            };
            watchFile("config.json", firstLaunchObserver);
        }
    }

    /** The first launch's configuration, once prepareFirstLaunch has loaded it; else null. */
    public ConfigFirstLaunch getFirstLaunchConfig() {
        return firstLaunchConfig;
    }

    /** The app runs with every feature; nothing here switches it off. */
    public boolean isEnabled() {
        return true;
    }

    /** The home shows the sections as tabs. */
    public static RootScreenStyle getRootScreenStyle() {
        return RootScreenStyle.TAB;
    }

    /** Sharing is on in this app. */
    public static boolean isSharingDisabled() {
        return false;
    }

    /** Where sections are found by their remote id: the user's. */
    public User sectionStore() {
        return user;
    }

    public ConfigService getConfigService(String id) {
        for (ConfigService service : configServices) {
            if (service.id.equals(id)) {
                return service;
            }
        }
        return null;
    }

    /** The outside services need the user to sign in to them before their sections show anything. */
    public boolean requiresServiceLogin(String service) {
        return getConfigService(service) != null;
    }

    public Flap getFlap() {
        return flap;
    }

    /** Remembers the uid, so that the next start loads this user. */
    public void onUidChanged(User user) {
        sharedPreferences.edit().putString("uid", user.uid).apply();
    }

    public void onUserStateChanged(User user) {
        log.debug("user state changed: %s, revision %d", user, user.userState.getRevision());
    }

    /** Runs the handler on this thread, inside a transaction (nested in the caller's, if any). */
    public void runDatabaseTransaction(String table, boolean exclusive, DatabaseHandler handler) {
        if (exclusive) {
            database.beginTransaction();
        }
        else {
            database.beginTransactionNonExclusive();
        }
        try {
            handler.run(database, table);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Runs the handler on this thread. */
    public void runDatabaseTask(String table, DatabaseHandler handler) {
        handler.run(database, table);
    }

    /** The name tells the work apart in the log. */
    public void runInBackground(String name, Runnable runnable) {
        log.debug("background: %s", name);
        backgroundExecutor.execute(runnable);
    }

    public void runDelayed(long millis, Runnable runnable) {
        mainHandler.postDelayed(runnable, millis);
    }

    /** Runs the named work on the main thread once the screen has been drawn (after what is queued now). */
    public void runOnUiThreadAfterRender(String name, Runnable runnable) {
        log.debug("after render: %s", name);
        mainHandler.post(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }
        else {
            mainHandler.post(runnable);
        }
    }

    public boolean isUpdatingSections() {
        return sectionsUpdating.get() > 0;
    }

    /**
     * Fetches the items of the user's sections that need it, placeholders aside. No timed refresh service runs
     * in this app, so startTimedServiceIfNecessary has nothing to start.
     */
    public void updateSections(boolean startTimedServiceIfNecessary) {
        List<Section> toUpdate = new ArrayList<>();
        for (Section section : user.sections) {
            if (section.needsUpdate && !section.metaData.isPlaceHolder) {
                toUpdate.add(section);
            }
        }
        fetchSections(toUpdate);
    }

    /** Fetches each section's items from the server, unless a fetch of it is running, and caches them. */
    public static void fetchSections(List<Section> sections) {
        final FlipboardManager fm = instance;
        for (final Section section : sections) {
            if (section.inProgress.compareAndSet(false, true)) {
                fm.sectionsUpdating.incrementAndGet();
                fm.flap.new UpdateRequest(fm.user).fetch(section, new Flap.TypedResultObserver<List<FeedItem>>() {
                    @Override
                    public void onSuccess(List<FeedItem> items) {
                        section.needsUpdate = false;
                        section.setItems(items);
                        SectionDataCache.save(section);
                        section.setItemsModified(false);
                        done();
                    }

                    @Override
                    public void onFailure(String message) {
                        log.warning("could not fetch %s: %s", section, message);
                        done();
                    }

                    private void done() {
                        section.inProgress.set(false);
                        fm.sectionsUpdating.decrementAndGet();
                    }
                });
            }
        }
    }

    /**
     * Handles the account-update reply. It applies the returned services and magazines to the current
     * user, then notifies the caller and the sections-and-account observers.
     */
    public static class AccountUpdateObserver extends Flap.AccountRequestObserver {
        final FlipboardManager flipboardManager;
        final Observer observer;

        public AccountUpdateObserver(FlipboardManager flipboardManager, Observer observer) {
            this.flipboardManager = flipboardManager;
            this.observer = observer;
        }

        @Override
        public final void onSuccess(Object value) {
            UserInfo userInfo = (UserInfo) value;
            this.flipboardManager.user.updateServices(userInfo.myServices, userInfo.myReadLaterServices);
            this.flipboardManager.user.setMagazines(userInfo.magazines);
            this.flipboardManager.setUser(this.flipboardManager.user);
            this.flipboardManager.user.addObserver(null);
            this.observer.update(this.flipboardManager, FlipboardManager.UpdateAccountMessage.SUCCEEDED, null);
            this.flipboardManager.sectionsAndAccountObservable.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, this.flipboardManager.user);
        }

        @Override
        public final void onFailure(int errorCode, String description) {
            String errorMessage = description;
            Log.main.warning("failure [%s]: %s", Integer.valueOf(errorCode), errorMessage);
            // When offline, the server's code and text are replaced by a local message. Forcing the
            // code to 0 routes it to FAILED_WITH_MESSAGE, so the caller shows that text.
            if (!NetworkManager.instance.isConnected()) {
                errorCode = 0;
                errorMessage = this.flipboardManager.appContext.getResources().getString(R.string.update_account_offline);
            }
            if (errorCode == 0) {
                this.observer.update(this.flipboardManager, FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE, errorMessage);
            } else {
                this.observer.update(this.flipboardManager, FlipboardManager.UpdateAccountMessage.FAILED, errorMessage);
            }
        }
    }

    /**
     * Login reply handler. It builds a new User from the returned id and installs it before fetching
     * magazines and boards.
     */
    public static class LoginObserver extends Flap.AccountRequestObserver {
        final FlipboardManager flipboardManager;
        final Observer observer;

        public LoginObserver(FlipboardManager flipboardManager, Observer observer) {
            this.flipboardManager = flipboardManager;
            this.observer = observer;
        }

        @Override
        public final void onSuccess(Object value) {
            UserInfo userInfo = (UserInfo) value;
            User newUser = new User(String.valueOf(userInfo.userid));
            newUser.updateServices(userInfo.myServices, userInfo.myReadLaterServices);
            newUser.setMagazines(userInfo.magazines);
            this.flipboardManager.setUser(newUser);
            newUser.fetchMagazinesFromServer();
            newUser.fetchBoardsFromServer();
            // The caller hears SUCCEEDED only through this observer, after the sync finishes.
            // onSuccess itself sends nothing to it.
            newUser.addObserver(new LoginSyncObserver(this));
        }

        @Override
        public final void onCancelled() {
            this.observer.update(this.flipboardManager, FlipboardManager.LoginMessage.FAILED, this.flipboardManager.appContext.getResources().getString(R.string.login_cancelled));
        }

        @Override
        public final void onFailure(int errorCode, String description) {
            Resources res = this.flipboardManager.appContext.getResources();
            String errorMessage;
            // 1102 and 1107 share one message, and 2100 reports SWITCHAROO with no text. Any other
            // code gets a message chosen by whether the network is connected.
            switch (errorCode) {
                case 1102:
                case 1107:
                    errorMessage = res.getString(R.string.login_wrong_credentials);
                    this.observer.update(this.flipboardManager, FlipboardManager.LoginMessage.FAILED, errorMessage);
                    return;
                case 2100:
                    this.observer.update(this.flipboardManager, FlipboardManager.LoginMessage.SWITCHAROO, null);
                    return;
                default:
                    if (NetworkManager.instance.isConnected()) {
                        errorMessage = res.getString(R.string.generic_error);
                    } else {
                        errorMessage = res.getString(R.string.login_failed_offline);
                    }
                    this.observer.update(this.flipboardManager, FlipboardManager.LoginMessage.FAILED, errorMessage);
                    return;
            }
        }
    }

    /** Tells the login's caller that it succeeded once the new user's first sync has ended. */
    static class LoginSyncObserver implements Observer {
        final LoginObserver login;

        LoginSyncObserver(LoginObserver login) {
            this.login = login;
        }

        @Override
        public final void update(Object observed, Object o, Object arg) {
            User.Message userMessage = (User.Message) o;
            // Login is reported as succeeded once the first sync ends either way, so a failed sync
            // does not stop sign-in.
            if (userMessage == User.Message.SYNC_FAILED || userMessage == User.Message.SYNC_SUCCEEDED) {
                ((User) observed).removeObserver(this);
                this.login.observer.update(this.login.flipboardManager, FlipboardManager.LoginMessage.SUCCEEDED, null);
                this.login.flipboardManager.sectionsAndAccountObservable.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
            }
        }
    }

    /** Posted when a screen pauses: tells the manager the app went to the back, unless a screen came up meanwhile. */
    static class PauseCheck implements Runnable {
        final FlipboardManager flipboardManager;

        PauseCheck(FlipboardManager flipboardManager) {
            this.flipboardManager = flipboardManager;
        }

        @Override
        public void run() {
            // updateForActivity is called with null, so no activity is tied to this run.
            this.flipboardManager.updateForActivity(null);
        }
    }

    /**
     * Dialog callbacks for logging back into a service. Cancel, dismiss and the login result all clear
     * isReloggingIn.
     */
    static class ReloginDialogListener extends FLDialogAdapter {
        final FlipboardActivity activity;
        final FlipboardManager flipboardManager;
        final String service;

        ReloginDialogListener(FlipboardManager flipboardManager, String service, FlipboardActivity activity) {
            this.flipboardManager = flipboardManager;
            this.service = service;
            this.activity = activity;
        }

        @Override
        public final void onCancelled(DialogFragment dialog) {
            super.onCancelled(dialog);
            this.flipboardManager.isReloggingIn = false;
        }

        @Override
        public final void onDismissed(DialogFragment dialog) {
            super.onDismissed(dialog);
            this.flipboardManager.isReloggingIn = false;
        }

        @Override
        public final void onPositiveButtonClicked(DialogFragment dialog) {
            super.onPositiveButtonClicked(dialog);
            final User user = FlipboardManager.instance.user;
            final String serviceName = this.service;
            Intent loginIntent = new Intent(this.activity, ServiceLoginActivity.class);
            loginIntent.putExtra("service", serviceName);
            loginIntent.putExtra("viewSectionAfterSuccess", true);
            loginIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
            // Captured before login so the account ids can be compared once the login activity
            // returns.
            final Account oldAccount = user.getAccountByService(serviceName);
            this.activity.startActivityForResult(loginIntent, 200, new FlipboardActivity.ActivityResultListener() {
                @Override
                public final void onActivityResult(int request, int result, Intent data) {
                    ReloginDialogListener.this.flipboardManager.isReloggingIn = false;
                    if (result == Activity.RESULT_OK) {
                        Account newAccount = user.getAccountByService(serviceName);
                        FlipboardManager.log.info("relogin succeeded: old=%s, new=%s", oldAccount, newAccount);
                        // If the user id is unchanged, or either account is missing, sections are
                        // refreshed in place. If a different account signed in, private sections tied
                        // to that service are removed instead.
                        if (oldAccount == null || newAccount == null || oldAccount.getUserId().equals(newAccount.getUserId())) {
                            user.refreshSectionsForAccount(newAccount);
                        } else {
                            user.removeMatchingPrivateSections(serviceName);
                        }
                        // After a successful relogin every open SectionActivity is finished.
                        FlipboardActivity.forEachActivity(SectionActivity.class, new Callback() {
                            @Override
                            public final void onResult(Object obj) {
                                ((SectionActivity) obj).finish();
                            }
                        });
                    } else {
                        FlipboardManager.log.info("relogin failed: %s", ReloginDialogListener.this.service);
                    }
                }
            });
        }
    }

    /**
     * Watches the remote trending-searches file.
     */
    static class TrendingSearchesObserver implements RemoteWatchedFile.Observer {
        final FlipboardManager flipboardManager;

        TrendingSearchesObserver(FlipboardManager flipboardManager) {
            this.flipboardManager = flipboardManager;
        }

        @Override
        public final void onLoaded(String path, byte[] data, boolean isCached) {
            // Each load, cached or fresh, replaces trendingSearches with the parsed list. Failures and
            // maintenance only log, so the previous list stays.
            this.flipboardManager.trendingSearches = JsonSerializationWrapper.fromJson(data, new TypeDescriptor<List<String>>() {});
        }

        @Override
        public final void onFailed(String path) {
            FlipboardManager.log.warning("fail loading trendingSearches: %s", path);
        }

        @Override
        public final void onMaintenance(String path) {
            FlipboardManager.log.warning("fail loading trendingSearches, maintenance: %s", path);
        }
    }

    /**
     * Timer task that forwards each tick to onTimerTick on the timer's background thread.
     */
    static class TickTask extends TimerTask {
        final FlipboardManager flipboardManager;

        TickTask(FlipboardManager flipboardManager) {
            this.flipboardManager = flipboardManager;
        }

        @Override
        public void run() {
            this.flipboardManager.onTimerTick();
        }
    }

    /**
     * Submits the app-enter usage event, with the advertising id attached when it can be read.
     */
    static class AppEnteredEvent implements Runnable {
        final FlipboardManager flipboardManager;
        final String targetId;

        AppEnteredEvent(FlipboardManager flipboardManager, String targetId) {
            this.flipboardManager = flipboardManager;
            this.targetId = targetId;
        }

        @Override
        public void run() {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app);
            event.set(UsageEvent.CommonEventData.target_id, this.targetId);
            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.flipboardManager.appContext);
                event.set("ads_tracking_id", adInfo.getId());
                event.set("limit_ads_tracking", Boolean.valueOf(adInfo.isLimitAdTrackingEnabled()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                this.flipboardManager.playServicesUnavailable = true;
            }
            if (this.flipboardManager.navFrom != null) {
                event.set(UsageEvent.CommonEventData.nav_from, this.flipboardManager.navFrom);
                // navFrom is cleared after use, so it goes on only one enter event.
                this.flipboardManager.navFrom = null;
            }
            event.submit();
        }
    }
}
