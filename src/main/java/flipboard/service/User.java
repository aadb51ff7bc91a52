/*
 * Holds one signed-in user's subscribed sections, linked accounts, magazines, boards and synced
 * state, and keeps memory, the local database and the server in step. Most state edits run as a
 * StateChanger through requestStateSync: under stateLock the change is applied, a copy becomes
 * pendingUserState, and a timer uploads it five seconds later. downSync and fetchUserInfo pull
 * server state back in through applyServerState. Sections stay ordered by pos, with Cover Stories
 * at 0. Most changes are announced both on eventBus and to Observable observers.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.BoardsResponse;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.flapresponse.UnreadNotificationsResponse;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.rx.RxBus;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class User extends Observable<User, User.Message, Object> implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Synced state, either loaded from the userstate row or last accepted from or uploaded to the
     * server. It is null when none exists, and most changers then report failure.
     */
    public UserState userState;
    /**
     * Millis of the last fetchUserInfo request, stamped when the request starts rather than when
     * it answers.
     */
    public long lastUserInfoFetchTime;
    /**
     * Only written by refreshUnreadNotifications, and only with a positive count; a count of zero
     * leaves it unchanged.
     */
    public int unreadNotificationCount;

    /**
     * Binds a uid to a user created without one. "0" is the marker for no uid and is refused. Once
     * a real uid is set, it can only be set again to the same value; any other value throws.
     */
    public final void setUid(String uid) {
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }
        if (hasValidUid()) {
            if (!this.uid.equals(uid)) {
                throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid, this.uid));
            }
        }
        else {
            // Assigned before the database work below, because createUserStateRowIfMissing and
            // saveUserStateToDatabase do nothing while hasValidUid is false.
            this.uid = uid;

            // Rewrites the uid column of each section row, looked up by the section's local id, so
            // that sections created before sign-in belong to the new uid.
            flipboardManager.runDatabaseTransaction("sections", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    ContentValues values = new ContentValues();
                    values.put("uid", uid);
                    String[] args = new String[1];
                    for (Section section : sections) {
                        args[0] = String.valueOf(section.id);
                        if (update(values, "id = ?", args)) {
                            log.debug("update user for section %s", section.getTitle());
                        }
                        else {
                            log.error("failed to update section uid: %s", uid);
                        }
                    }
                }
            });

            // After the rows move, the manager is told, the userstate row is created if absent and
            // the in-memory state written into it, then the notifications section is built and its
            // unread count fetched.
            flipboardManager.onUidChanged(this);
            createUserStateRowIfMissing();
            saveUserStateToDatabase();
            createNotificationsSection();
            refreshUnreadNotifications();
        }
    }
    /**
     * Creates a fresh notifications section for the fixed remote id and flags it with
     * isNotificationSection. It is not added to sections or tempSections.
     */
    private void createNotificationsSection() {
        notificationsSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        notificationsSection.isNotificationSection = true;
    }
    /**
     * True when no account's service name equals "flipboard".
     */
    public final boolean hasNoFlipboardAccount() {
        return getAccountByService("flipboard") == null;
    }
    /**
     * Requires a non-null uid, and "0" counts as no uid; hasRealUid also accepts null.
     */
    public final boolean hasValidUid() {
        return !uid.equals("0");
    }
    /**
     * Null unless the user has a valid uid and an account for that service. The section is created
     * lazily on the first request.
     */
    public final Section getNotificationsSection() {
        if (hasValidUid() && !hasNoFlipboardAccount()) {
            if (notificationsSection == null) {
                createNotificationsSection();
            }
            return notificationsSection;
        }
        return null;
    }
    /**
     * Asks the server for the notifications feed's unread count on an io thread. Errors are only
     * logged, and the ObserverAdapter subscriber is there just to start the stream.
     */
    public final void refreshUnreadNotifications() {
        if (getNotificationsSection() != null) {
            FlapClient.getClient().getUnreadCount("flipboard")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1() {
                        @Override
                        public void call(Object o) {
                            UnreadNotificationsResponse response = (UnreadNotificationsResponse) o;
                            // The response holds counts per remote id; the notifications section's
                            // own remote id selects one of them.
                            final int unreadCount = response.getUnreadCount(notificationsSection.tocSection.remoteid);
                            // Only a positive count is stored and announced, so a drop to zero is
                            // not reported through this path.
                            if (unreadCount > 0) {
                                unreadNotificationCount = unreadCount;
                                eventBus.post(new UserEvent(Message.UNREAD_NOTIFICATIONS_UPDATED, User.this, null, null));
                                notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
                            }
                        }
                    })
                    .doOnError(new Action1() {
                        @Override
                        public void call(Object o) {
                            Throwable e = (Throwable) o;
                            Log.main.debug("Error updating notification count: %s", e.getMessage());
                        }
                    })
                    .subscribe(new ObserverAdapter());
        }
    }
    /**
     * Returns 1 when the one-time unread indicator preference is on and 0 otherwise; the
     * preference defaults to off.
     */
    public static int getUnreadIndicatorValue() {
        return FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_show_notifications_unread_indicator_once", false) ? 1 : 0;
    }
    public final boolean hasUserState() {
        return this.userState != null;
    }

    /**
     * Linear scan of all accounts by service name. The first match in the map's iteration order
     * wins, and null means there is none.
     */
    public final Account getAccountByService(String serviceName) {
        for (Account account : accounts.values()) {
            String service = account.getService();
            if (service != null && service.equals(serviceName)) {
                return account;
            }
        }
        return null;
    }
    public final boolean hasAccountForService(String serviceName) {
        return getAccountByService(serviceName) != null;
    }
    /**
     * Reconciles local accounts with the server's lists. Each listed service becomes a key of the
     * form service:userid; for example, service "x" with userid 42 gives "x:42". Accounts whose
     * map key is missing from that set are removed, then every listed service is saved, read-later
     * ones built with Account(service, true).
     */
    public final void updateServices(List<UserService> services, List<UserService> readLaterServices) {
        Set<String> listedKeys = new HashSet<String>(30);
        // A null list counts as empty, so when both lists are null every account is removed.
        if (services != null) {
            for (UserService service : services) {
                listedKeys.add(service.service + ":" + service.userid);
            }
        }
        if (readLaterServices != null) {
            for (UserService service : readLaterServices) {
                listedKeys.add(service.service + ":" + service.userid);
            }
        }
        List<Account> accountsToRemove = new ArrayList<Account>(accounts.size());
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (!listedKeys.contains(entry.getKey())) {
                accountsToRemove.add(entry.getValue());
            }
        }
        // Removal comes first, so saveAccount below only meets accounts that are still listed.
        removeAccounts(accountsToRemove);
        if (services != null) {
            for (UserService service : services) {
                saveAccount(new Account(service));
            }
        }
        if (readLaterServices != null) {
            for (UserService service : readLaterServices) {
                saveAccount(new Account(service, true));
            }
        }
    }
    /**
     * Looks up a section by remote id, then retries with the "auth/" prefix toggled: "auth/foo"
     * falls back to "foo", and "foo" to "auth/foo". A null id gives null.
     */
    public final Section findSection(String remoteId) {
        if (remoteId != null) {
            Section section = findSectionByRemoteId(remoteId);
            if (section == null) {
                if (remoteId.startsWith("auth/")) {
                    remoteId = remoteId.substring(5);
                }
                else {
                    remoteId = "auth/" + remoteId;
                }
                section = findSectionByRemoteId(remoteId);
            }
            return section;
        }
        else {
            return null;
        }
    }

    /**
     * Searches the notifications section first (remoteid only), then temporary sections, then
     * subscribed sections, where either remoteid or unreadRemoteid may match. The first hit wins.
     */
    private Section findSectionByRemoteId(String remoteId) {
        if (remoteId != null) {
            Section section = getNotificationsSection();
            if (section != null && remoteId.equals(section.tocSection.remoteid)) {
                return section;
            }
            for (Section tempSection : tempSections) {
                if (remoteId.equals(tempSection.tocSection.remoteid) || remoteId.equals(tempSection.tocSection.unreadRemoteid)) {
                    return tempSection;
                }
            }
            for (Section subscribedSection : sections) {
                if (remoteId.equals(subscribedSection.tocSection.remoteid) || remoteId.equals(subscribedSection.tocSection.unreadRemoteid)) {
                    return subscribedSection;
                }
            }
        }
        return null;
    }
    /**
     * An unknown id gets a new unsubscribed section kept in tempSections, so later lookups return
     * the same object.
     */
    public final Section getOrCreateSection(String remoteId) {
        Section section = findSection(remoteId);
        if (section == null) {
            section = new Section(remoteId, null, null, null, false);
            addTempSection(section);
        }
        return section;
    }
    /**
     * Same as getOrCreateSection, but the new section is built from a feed link.
     */
    public final Section getOrAddSection(FeedSectionLink descriptor) {
        Section section = findSection(descriptor.remoteid);
        if (section == null) {
            section = new Section(descriptor);
            addTempSection(section);
        }
        return section;
    }
    /**
     * Accounts keyed by Account.getKey(). It is a ConcurrentHashMap, so it can be read while the
     * database loader fills it.
     */
    public final Map<String, Account> accounts;

    /**
     * Inserts or updates the account's row inside a database transaction and mirrors it into
     * accounts. An existing account with the same key lends the new object its row id and
     * metadata; when that metadata is unmodified and the two accounts are equal, nothing is
     * written and no event fires.
     */
    public final void saveAccount(final Account newAccount) {
        flipboardManager.runDatabaseTransaction("accounts", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                Account existing = accounts.get(newAccount.getKey());
                values.put("uid", uid);
                values.put("descriptor", JsonSerializationWrapper.toJson(newAccount.userService));
                // The remaining columns are cleared to null; only descriptor and metaData hold the
                // account's data.
                values.put("service", (byte[]) null);
                values.put("serviceId", (byte[]) null);
                values.put("name", (byte[]) null);
                values.put("screenName", (byte[]) null);
                values.put("email", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("profile", (byte[]) null);
                values.put("metaData", JsonSerializationWrapper.toJson(newAccount.metaData));
                if (existing != null) {
                    newAccount.id = existing.id;
                    newAccount.metaData = existing.metaData;
                    if (!newAccount.metaData.modified && existing.equals(newAccount)) {
                        // Returning here only leaves the handler, skipping the write, the events
                        // and the section refresh.
                        return;
                    }
                    update(values, "id = ?", new String[]{String.valueOf(existing.id)});
                    log.debug("Updated account: %s:%s", newAccount.getService(), existing.id);
                    accounts.put(newAccount.getKey(), newAccount);
                }
                else {
                    // The insert result becomes the local row id. A negative id only skips the log
                    // line; the account is still stored in memory.
                    newAccount.id = insert(values);
                    if (newAccount.id >= 0) {
                        log.info("added account: %s", newAccount);
                    }
                    accounts.put(newAccount.getKey(), newAccount);
                }
                // On either path the metadata is marked clean, listeners hear ACCOUNT_ADDED even
                // for an update, and the account's private sections are flagged for reload.
                newAccount.metaData.modified = false;
                eventBus.post(new UserEvent(Message.ACCOUNT_ADDED, User.this, null, newAccount));
                notifyObservers(Message.ACCOUNT_ADDED, newAccount);

                refreshSectionsForAccount(newAccount);
            }
        });
    }

    /**
     * Deletes each account's row by id and drops the account from accounts, announcing
     * ACCOUNT_REMOVED once per account.
     */
    public final void removeAccounts(final List<Account> accountsToRemove) {
        flipboardManager.runDatabaseTransaction("accounts", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                String[] args = new String[1];
                for (Account account : accountsToRemove) {
                    args[0] = String.valueOf(account.id);
                    log.debug("removing account: %s", account);
                    delete("id = ?", args);
                    accounts.remove(account.getKey());
                    eventBus.post(new UserEvent(Message.ACCOUNT_REMOVED, User.this, null, account));
                    notifyObservers(Message.ACCOUNT_REMOVED, account);
                }
            }
        });
    }

    /**
     * Calls back for every private section of the service, subscribed sections first and then
     * temporary ones.
     */
    private void forEachPrivateSection(String service, Callback<Section> callback) {
        for (Section section : sections) {
            if (section.tocSection._private && service.equals(section.getService())) {
                callback.onResult(section);
            }
        }
        for (Section tempSection : tempSections) {
            if (tempSection.tocSection._private && service.equals(tempSection.getService())) {
                callback.onResult(tempSection);
            }
        }
    }

    /**
     * Matches are gathered first and removed afterwards, because tempSections is a plain ArrayList
     * and removing from it during iteration would throw ConcurrentModificationException. Temporary
     * matches are simply dropped; subscribed ones go through removeSection, which syncs and
     * deletes rows.
     */
    public final void removeMatchingPrivateSections(String service) {
        final List<Section> tempMatches = new ArrayList<Section>();
        final List<Section> sectionMatches = new ArrayList<Section>();
        forEachPrivateSection(service, new Callback<Section>() {
            @Override
            public final void onResult(Section obj) {
                if (tempSections.contains(obj)) {
                    tempMatches.add(obj);
                }
                else {
                    sectionMatches.add(obj);
                }
            }
        });
        for (Section temp : tempMatches) {
            tempSections.remove(temp);
        }
        for (Section match : sectionMatches) {
            removeSection(match);
        }
    }
    /**
     * Guards changer execution, pendingUserState, syncTimerTask and the syncNeededTime updates
     * made here. Java monitors are reentrant, so a changer may itself call requestStateSync, as
     * moveSection's changer does through saveSectionOrder.
     */
    final Object stateLock;
    /**
     * True while applyServerState rebuilds sections. During that time requestStateSync still
     * applies changes but schedules no upload.
     */
    private boolean applyingServerState;
    /**
     * Mirrors the show_status_updates preference; when false, status items count as muted.
     */
    private boolean showStatusUpdates;
    /**
     * Millis at which an unsent change was recorded, or 0 when nothing is waiting. The database
     * stores it in whole seconds.
     */
    long syncNeededTime;
    /**
     * Applies a change and schedules the resulting state for upload. A null changer counts as
     * success and only re-snapshots the current state. The changer runs before any check, so its
     * edit stands even when the result is false. Returns false with no valid uid or with one
     * section or fewer; returns the changer's result while a server state is being applied or when
     * the change failed; otherwise builds pendingUserState and returns true.
     */
    public final boolean requestStateSync(StateChanger changer) {
        synchronized (stateLock) {
            boolean ok = changer == null || changer.applyChange();

            if (!hasValidUid()) {
                return false;
            }
            else if (applyingServerState || !ok) {
                return ok;
            }
            else if (sections.size() <= 1) {
                log.warning("not sync'ng after state change: there's only %d sections on client!", sections.size());
                return false;
            }
            else {
                // A copy of the state gets the tocSection of every subscribed section except Cover
                // Stories, in list order, so the upload carries the client's current section list.
                pendingUserState = new UserState(userState);
                syncNeededTime = System.currentTimeMillis();

                for (Section section : sections) {
                    if (section != coverStoriesSection) {
                        pendingUserState.addSection(section.tocSection);
                    }
                }
                // Offline: the pending state stays in memory without being marked in the database
                if (!NetworkManager.instance.isConnected()) {
                    return true;
                }
                // Each call restarts the five-second timer, so a burst of edits leads to one
                // upload.
                scheduleDelayedUpload(5000);
            }
        }
        // Outside the lock, syncNeeded is stored in seconds (for example 12345 ms is stored as
        // 12), so a later start can see that a change was never uploaded.
        flipboardManager.runDatabaseTransaction("userstate", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("syncNeeded", syncNeededTime / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });
        return true;
    }
    /**
     * Sections opened but not subscribed. findSection searches them; they never go into
     * pendingUserState.
     */
    public List<Section> tempSections;
    /**
     * Snapshot waiting for upload. While it is non-null, downSync and fetchUserInfo fail
     * immediately.
     */
    UserState pendingUserState;
    /**
     * The only upload task that may act; each schedule replaces it.
     */
    TimerTask syncTimerTask;
    /**
     * Cancels any scheduled upload and, if a snapshot is pending, schedules a new one after
     * millis. If the timer fires while offline, nothing is uploaded and no new task is scheduled
     * here, so the snapshot waits for another call.
     */
    final void scheduleDelayedUpload(long millis) {
        synchronized (stateLock) {
            if (syncTimerTask != null) {
                syncTimerTask.cancel();
            }
            if (pendingUserState != null) {
                syncTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (NetworkManager.instance.isConnected()) {
                            synchronized (stateLock) {
                                // Only the most recently scheduled task uploads
                                if (this == syncTimerTask) {
                                    // The snapshot and timestamp are cleared before uploading, so
                                    // downSync and fetchUserInfo can run again even if this upload
                                    // fails.
                                    syncTimerTask = null;
                                    UserState state = pendingUserState;
                                    pendingUserState = null;
                                    syncNeededTime = 0;
                                    uploadState(state);
                                }
                            }
                        }
                    }
                };
                flipboardManager.timer.schedule(syncTimerTask, millis);
            }
        }
    }
    /**
     * Sends the given state to the server. On success the snapshot becomes userState with the
     * server's new revision, is saved, and sync success is reported. A server-side rejection
     * triggers fetchUserInfo, whose outcome decides the final sync message; a transport failure
     * reports SYNC_FAILED.
     */
    final void uploadState(final UserState newState) {
        Flap flap = FlipboardManager.instance.getFlap();
        Flap.TypedResultObserver<UserState> cb = new Flap.TypedResultObserver<UserState>() {
            @Override
            public final void onSuccess(UserState state) {
                if (state.success) {
                    userState = newState;
                    log.debug("put state succeeded: revision %s => %s", userState.state.revision, state.revision);
                    userState.state.revision = state.revision;
                    saveUserStateToDatabase();
                    setSyncState(Message.SYNC_SUCCEEDED);
                    // Walking from the end, each pos is set to its list index; for example, [Cover
                    // Stories, A, B] get 0, 1, 2. Only memory changes here; the rows keep their
                    // stored pos.
                    for (int i = sections.size() - 1; i >= 0; i--) {
                        Section section = sections.get(i);
                        if (section.pos != i) {
                            section.pos = i;
                        }
                    }
                }
                else {
                    log.debug("put state failed: %s", state);
                    fetchUserInfo(new Flap.TypedResultObserver<Object>() {
                        @Override
                        public final void onFailure(String error) {
                            setSyncState(Message.SYNC_FAILED);
                        }
                        @Override
                        public final void onSuccess(Object obj) {
                            setSyncState(Message.SYNC_SUCCEEDED);
                        }
                    });
                }
            }
            @Override
            public final void onFailure(String message) {
                log.debug("PutState failure: %s", message);
                setSyncState(Message.SYNC_FAILED);
            }
        };
        flap.new UserStateRequest(User.this).putState(newState, cb);
    }
    /**
     * One-shot observers added through downSync; all are detached once a sync ends in success or
     * failure.
     */
    private final ArrayList<Observer<User, Message, Object>> observers;

    /**
     * Pulls the server state. The observer is registered before any check, so it also hears the
     * outcome of a sync that is already running. Fails at once while an upload is pending or
     * without a valid uid, and starts nothing new if a sync is already under way.
     */
    public final void downSync(Observer<User, Message, Object> observer) {
        Flap flap = FlipboardManager.instance.getFlap();
        if (observer != null) {
            synchronized (observers) {
                observers.add(observer);
                addObserver(observer);
            }
        }
        // A pending upload takes priority, so the down sync is reported as failed at once.
        if (pendingUserState != null) {
            setSyncState(Message.SYNC_FAILED);
        }
        else if (!hasValidUid()) {
            setSyncState(Message.SYNC_FAILED);
        }
        else if (syncState == Message.SYNC_STARTED) {
            Log.main.debug("Not doing a down sync: one is already running");
        }
        else {
            setSyncState(Message.SYNC_STARTED);
            // The request carries the local revision, or -1 when there is no state.
            int revisionForRequest = userState == null ? -1 : userState.getRevision();
            Flap.TypedResultObserver<UserState> cb = new Flap.TypedResultObserver<UserState>() {
                @Override
                public final void onSuccess(UserState state) {
                    if (state.success) {
                        // An empty server state while a local one exists, or a server revision
                        // older than the local one, re-uploads the local state; for example,
                        // server revision 7 against local 9 pushes local. Otherwise the server
                        // state is applied. An empty server state with no local state changes
                        // nothing, yet success is reported.
                        if (state.empty()) {
                            if (userState != null) {
                                requestStateSync(null);
                            }
                        }
                        else if (state.getRevision() < getRevision()) {
                            requestStateSync(null);
                        }
                        else {
                            applyServerState(state);
                        }
                        setSyncState(Message.SYNC_SUCCEEDED);
                    }
                    else {
                        // A response flagged unsuccessful is routed to onFailure with its error
                        // message, which becomes the text "null" when absent.
                        onFailure(String.valueOf(state.errormessage));
                    }
                }
                @Override
                public final void onFailure(String message) {
                    log.debug("GetState failure: %s", message);
                    setSyncState(Message.SYNC_FAILED);
                }
            };
            flap.new UserStateRequest(User.this).getState(revisionForRequest, cb);
        }
    }
    /**
     * Only when online and no section update is already running: flags every non-placeholder
     * section for update, stamps the refresh time, then starts the manager's section update.
     */
    public final void refresh(boolean startTimedServiceIfNecessary) {
        if (NetworkManager.instance.isConnected()) {
            if (!flipboardManager.isUpdatingSections()) {
                for (Section section : sections) {
                    if (!section.metaData.isPlaceHolder) {
                        section.needsUpdate = true;
                    }
                }
                saveLastRefreshTime();
                flipboardManager.updateSections(startTimedServiceIfNecessary);
            }
        }
        else {
            log.warning("network not connected");
        }
    }
    /**
     * Keeps lastRefreshTime in millis in memory and in seconds in the userstate row.
     */
    public final void saveLastRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
        flipboardManager.runDatabaseTransaction("userstate", true, new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("lastRefresh", lastRefreshTime / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });
    }
    /**
     * Fetches user info for the current revision. While unsent changes are pending, it fails the
     * observer immediately with null. A non-empty result updates privateProfile, accounts,
     * magazines and the synced state; the observer is told of success even when the result is
     * empty.
     */
    public final void fetchUserInfo(final Flap.TypedResultObserver observer) {
        if (pendingUserState != null) {
            if (observer != null) {
                observer.onFailure(null);
            }
        }
        else {
            lastUserInfoFetchTime = System.currentTimeMillis();

            FlapClient.getClient().userInfo(getRevision())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ObserverAdapter<UserInfo>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.main.info("failure: %s", e.getMessage());
                            if (observer != null) {
                                observer.onFailure(null);
                            }
                        }

                        @Override
                        public void onNext(UserInfo userInfo) {
                            // get() yields the payload object, and an empty payload skips every
                            // update.
                            UserInfo info = userInfo.get();
                            if (!info.empty()) {
                                privateProfile = info.privateProfile;
                                updateServices(info.myServices, info.myReadLaterServices);
                                setMagazines(info.magazines);
                                // applyServerState ignores an equal revision apart from reviving
                                // placeholders, so sections are rebuilt only when the revision
                                // differs.
                                applyServerState(new UserState(info));
                                // Statistics are stored separately and saved only when they differ
                                // from the copy held.
                                if (info.userState != null && userState != null &&
                                        !info.userState.equals(userState.statistics)) {
                                    userState.statistics = info.userState;
                                    saveUserStateToDatabase();
                                }
                            }
                            if (observer != null) {
                                observer.onSuccess(null);
                            }
                        }
                    });
        }
    }
    /**
     * Records the sync phase and notifies observers. On SYNC_FAILED or SYNC_SUCCEEDED, the
     * one-shot downSync observers are detached and forgotten, so each one hears exactly one
     * ending.
     */
    final void setSyncState(Message message) {
        syncState = message;
        notifyObservers(message, null);

        if (message == Message.SYNC_FAILED || message == Message.SYNC_SUCCEEDED) {
            synchronized (observers) {
                for (Observer<User, Message, Object> observer : observers) {
                    removeObserver(observer);
                }
                observers.clear();
            }
        }
    }
    /**
     * Current sync phase; SYNC_STARTED prevents a second down sync from starting.
     */
    private Message syncState;
    /**
     * Section pinned at index 0. It is left out of pendingUserState, and removeSectionInternal
     * refuses to remove it.
     */
    public Section coverStoriesSection;
    /**
     * For a valid uid, inserts an empty userstate row when none exists, so later updates by uid
     * have a row to hit.
     */
    private void createUserStateRowIfMissing() {
        if (hasValidUid()) {
            flipboardManager.runDatabaseTransaction("userstate", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    query("select uid from userstate where uid = ?", uid);

                    if (!cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);

                        insert(values);
                        log.debug("created userstate for uid=%s", uid);
                    }
                }
            });
        }
    }
    /**
     * Millis of the last full refresh, loaded from the userstate row in the constructor.
     */
    public long lastRefreshTime;
    /**
     * Writes the state as JSON plus syncNeeded in seconds. When the update touches no row, the uid
     * is added and a row is inserted instead.
     */
    final void saveUserStateToDatabase() {
        if (hasValidUid()) {
            flipboardManager.runDatabaseTransaction("userstate", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    ContentValues values = new ContentValues();
                    values.put("state", JsonSerializationWrapper.toJson(userState));
                    values.put("syncNeeded", syncNeededTime / 1000);

                    if (update(values, "uid = ?", new String[]{uid})) {
                        log.debug("updated user state in db");
                    }
                    else {
                        values.put("uid", uid);

                        insert(values);
                        log.debug("inserted user state in db");
                    }
                }
            });
        }
    }
    /**
     * Returns -1 when there is no state.
     */
    final int getRevision() {
        return userState == null ? -1 : userState.getRevision();
    }
    /**
     * With a null account, placeholder sections whose service now has an account become real and
     * are flagged for update. With an account, the private sections of its service are flagged.
     * The manager's section update starts only if something was flagged.
     */
    final void refreshSectionsForAccount(Account account) {
        boolean changed = false;
        for (Section section : sections) {
            if (account == null) {
                if (section.metaData.isPlaceHolder && hasAccountForService(section.getService())) {
                    section.setPlaceHolder(false);
                    section.needsUpdate = true;
                    changed = true;
                }
            }
            else if (section.tocSection._private && section.getService().equals(account.getService())) {
                section.needsUpdate = true;
                changed = true;
            }
        }
        if (changed) {
            flipboardManager.updateSections(false);
        }
    }
    public boolean privateProfile;
    /**
     * Merges a server state into the client. With no state, the problem is tracked and ignored.
     * With the same revision, only placeholders are revived. For an unmodified state with a lower
     * revision, only the revision number is adopted. A missing or empty section list is tracked
     * and ignored. Otherwise the state replaces userState and the local sections are rebuilt to
     * match it.
     */
    final void applyServerState(final UserState serverState) {
        if (serverState.state == null) {
            FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_pre");
            return;
        }
        int revision = getRevision();
        if (serverState.getRevision() == revision) {
            log.debug("sync not required: revision %d", revision);
            refreshSectionsForAccount(null);
            return;
        }
        if (serverState.state.unmodified && serverState.getRevision() < revision) {
            log.debug("sync weirdness: got back unmodified, with different revision: old %d, new %d", revision, serverState.getRevision());
            FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "syncUserState_unmodified_but_different_revision");
            userState.state.revision = serverState.state.revision;
        }
        else {
            if (serverState.state.data == null || serverState.state.data.tocSections == null || serverState.state.data.tocSections.isEmpty()) {
                FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "invalid_state_in_syncUserState_post");
            }
            else {
                // The adopted state came from the server, so it is saved with syncNeededTime
                // cleared.
                userState = serverState;
                syncNeededTime = 0;

                saveUserStateToDatabase();
                Set<String> allServerSections = new HashSet<String>();
                for (TocSection serverSection : serverState.state.data.tocSections) {
                    allServerSections.add(serverSection.remoteid);
                }
                log.debug("sync: server sections: %s", allServerSections);
                if (allServerSections.size() == 0) {
                    log.warning("refusing to nuke all my sections on a user sync: %s", serverState);
                    return;
                }

                // While set, the adds and removals below still change sections, but
                // requestStateSync schedules no upload; the finally block clears it even if a step
                // throws.
                applyingServerState = true;
                try {
                    final FlipboardManager fm = FlipboardManager.instance;

                    // Walks backwards so removals do not shift unvisited indexes. Library sections
                    // are always kept; other sections survive only when their remote id is in the
                    // server list.
                    for (int i = sections.size() - 1; i >= 0; i--) {
                        final Section section = sections.get(i);
                        if (section.tocSection.isLibrarySection || allServerSections.contains(section.tocSection.remoteid)) {
                            log.debug("keep section %s", section);
                        }
                        else {
                            removeSectionInternal(section, false, false, null);
                        }
                    }
                    boolean changedAnything = false;
                    boolean changedSections = false;
                    // Server order becomes pos 1, 2, 3 and so on, leaving 0 for Cover Stories; for
                    // example, server sections [A, B] get pos 1 and 2.
                    int pos = 1;
                    for (TocSection serverSection : serverState.state.data.tocSections) {
                        final Section newSection = new Section(serverSection);
                        // addSectionAt returns an already subscribed matching section instead of
                        // the new one, so object identity tells new from existing. Here it neither
                        // saves order nor notifies per section.
                        Section actualSection = addSectionAt(newSection, -1, false, false, false, null);
                        boolean startDownloadingThis = actualSection == newSection;
                        changedAnything |= startDownloadingThis;
                        if (actualSection.pos != pos) {
                            actualSection.pos = pos;
                            saveSection(actualSection);
                            changedSections = true;
                        }
                        // New sections of a service that needs a login but has no linked account
                        // become placeholders. Existing placeholders whose account now exists are
                        // revived. Other new sections are flagged for download.
                        if (startDownloadingThis && fm.requiresServiceLogin(actualSection.getService()) && !hasAccountForService(actualSection.getService())) {
                            actualSection.setPlaceHolder(true);
                        }
                        else if (!startDownloadingThis && actualSection.metaData.isPlaceHolder && hasAccountForService(actualSection.getService())) {
                            actualSection.setPlaceHolder(false);
                            actualSection.needsUpdate = true;
                            changedAnything = true;
                        }
                        else if (startDownloadingThis) {
                            actualSection.needsUpdate = true;
                        }
                        pos++;
                    }
                    // Position changes re-sort the list and report SECTIONS_CHANGED with the user
                    // as argument; additions alone report it with null.
                    if (changedSections) {
                        sortSections();
                        eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                        notifyObservers(Message.SECTIONS_CHANGED, this);
                    }
                    else if (changedAnything) {
                        eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                        notifyObservers(Message.SECTIONS_CHANGED, null);
                    }
                    // The manager updates and fetches only when sections were added or revived.
                    if (changedAnything) {
                        fm.updateSections(false);
                        FlipboardManager.fetchSections(sections);
                    }

                    // The manager hears of the new state whenever the rebuild ran, even if no
                    // section changed.
                    fm.onUserStateChanged(this);
                } finally {
                    applyingServerState = false;
                }
            }
        }
    }
    /**
     * Sorts by pos into a new CopyOnWriteArrayList that replaces sections, so anyone holding the
     * old list keeps the old order. Arrays.sort on objects is stable, so equal pos values keep
     * their relative order. A list of one section or none is left alone.
     */
    final void sortSections() {
        if (sections.size() <= 1) {
            return;
        }
        Section[] s = new Section[sections.size()];
        sections.toArray(s);
        Arrays.sort(s, new Comparator<Section>() {
            @Override
            public int compare(Section s1, Section s2) {
                return s1.pos - s2.pos;
            }
        });
        sections = new CopyOnWriteArrayList<Section>(s);
    }
    public final Section getCoverStories() {
        return coverStoriesSection;
    }
    public final void addTempSection(Section section) {
        tempSections.add(section);
    }
    public final void clearTempSections() {
        tempSections.clear();
    }
    /**
     * Swaps a matching subscribed section for the given one at the same index, or appends when
     * none matches (pos then equals the list size). The old section is removed with usage tracking
     * but without renumbering; the add renumbers and notifies. addSectionAt honours only positive
     * indexes, so a match at index 0 leads to an append.
     */
    public final Section replaceSection(final Section section, String usageModule) {

        int pos = 0;
        Section existing = null;
        for (Section s : sections) {
            if (s.matches(section)) {
                existing = s;
                break;
            }
            pos++;
        }
        if (existing != null) {
            removeSectionInternal(existing, false, true, usageModule);
        }
        return addSectionAt(section, pos, true, true, true, usageModule);
    }

    /**
     * Appends the section and renumbers the list; notify also decides whether the section's items
     * are fetched right away.
     */
    public final Section addSection(Section section, boolean isNewlyAdded, boolean notify, String usageModule) {

        return addSectionAt(section, -1, true, isNewlyAdded, notify, usageModule);
    }
    /**
     * Runs followAuthor on an io thread as a newly added, notifying subscription; the returned
     * section is discarded.
     */
    public final void addSectionAsync(final Section section, final String usageModule) {
        rx.Observable.just(section)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Section>() {
                    @Override
                    public void call(Section section) {
                        followAuthor(section, true, true, usageModule);
                    }
                })
                .subscribe();
    }
    /**
     * For author sections, marks the author as followed at once, notifies, and sends a follow
     * request when the section has a user id. A failure flips the flag back and notifies again; a
     * success records a usage event. Every call, author section or not, ends by subscribing to the
     * section.
     */
    public final Section followAuthor(final Section section, boolean isNewlyAdded, final boolean notify, final String usageModule) {
        if (section != null && section.isAuthorSection()) {

            final boolean wasFollowing = section.tocSection.isFollowingAuthor;
            if (section.tocSection.userid != null) {
                List<String> userIds = Collections.singletonList(section.tocSection.userid);
                FlapClient.getClient().follow(userIds, section.tocSection.service, null)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Action1<FlapObjectResult>() {
                            @Override
                            public void call(FlapObjectResult objectResult) {
                                // A reply with success false is turned into an error, so onError
                                // rolls the flag back.
                                if (!objectResult.success) {
                                    throw new RuntimeException("Server says unsuccessful");
                                }
                            }
                        })
                        .subscribe(new ObserverAdapter<FlapObjectResult>() {
                            @Override
                            public void onError(Throwable e) {
                                // Roll back the optimistic follow
                                section.tocSection.isFollowingAuthor = wasFollowing;
                                eventBus.post(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
                                notifyObservers(Message.FOLLOWING_CHANGED, section);
                            }

                            @Override
                            public void onCompleted() {

                                // Usage is recorded only once the follow request completes without
                                // error.
                                UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.social)
                                        .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                                        .set(UsageEvent.CommonEventData.partner_id, section.metaData.partnerId)
                                        .set(UsageEvent.CommonEventData.type, section.tocSection.feedType)
                                        .set(UsageEvent.CommonEventData.nav_from, usageModule)
                                        .submit();
                            }
                        });
            }
            // Set after the request has only been started, so listeners see the follow before the
            // server answers.
            section.tocSection.isFollowingAuthor = true;
            eventBus.post(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }
        return addSection(section, isNewlyAdded, notify, usageModule);
    }
    /**
     * Subscribes a section unless a matching one is already in sections; in that case the existing
     * one is returned and nothing else happens. Otherwise the list insert runs as a state change,
     * then the row is inserted, the section's data cached, the section observed and events sent.
     */
    private Section addSectionAt(final Section section, final int index, final boolean saveOrder,
                                   final boolean isNewlyAdded, final boolean notify, final String usageModule) {
        log.info("requesting addSection for section %s, for index %d", section.getTitle(), index);

        for (Section existing : sections) {
            if (existing.matches(section)) {
                return existing;
            }
        }
        requestStateSync(new StateChanger() {
            @Override
            public final boolean applyChange() {
                int i = 0;
                // Cover Stories always goes to index 0, a positive index is used as given, and 0
                // or a negative index appends.
                if (section == coverStoriesSection) {
                    i = 0;
                }
                else if (index > 0) {
                    i = index;
                }
                else {
                    i = sections.size();
                }
                sections.add(i, section);
                section.pos = i;
                return true;
            }
        });

        // Recorded before the insert: a section that already holds items has its modified flag
        // cleared at the end.
        boolean suppressObserver = section.items != null && section.items.size() > 0;

        DatabaseHandler dh = new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("pos", section.pos);
                values.put("descriptor", JsonSerializationWrapper.toJson(section.tocSection));
                values.put("metaData", JsonSerializationWrapper.toJson(section.getMetaData()));

                // The row id returned by the insert becomes section.id, which later updates and
                // deletes use. The usage event is sent only for a non-negative id.
                section.id = insert(values);

                if (section.id >= 0) {
                    if (isNewlyAdded) {
                        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section);
                        event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
                        event.set(UsageEvent.CommonEventData.nav_from, usageModule);
                        event.set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
                        if (section.adId > 0) {
                            event.set(UsageEvent.CommonEventData.ad_id, section.adId);
                        }
                        event.set(UsageEvent.CommonEventData.ad_type, section.adType);
                        event.set(UsageEvent.CommonEventData.referring_section_id, section.referringSectionId);
                        event.submit();
                    }
                    log.debug("just inserted section %s gets ID: %d: %s", section.tocSection.remoteid, section.id, section.getMetaData());
                }
            }
        };
        flipboardManager.runDatabaseTransaction("sections", true, dh);

        SectionDataCache.save(section);

        // Every subscribed section carries sectionObserver; removeSectionInternal detaches it.
        section.addObserver(sectionObserver);
        eventBus.post(new UserEvent(Message.SECTION_ADDED, this, section, null));
        notifyObservers(Message.SECTION_ADDED, section);
        // saveOrder renumbers the whole list, which notifies on its own; otherwise notify alone
        // decides the SECTIONS_CHANGED event.
        if (saveOrder) {
            saveSectionOrder(sections, notify);
        }
        else if (notify) {
            eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }
        if (suppressObserver) {
            section.setItemsModified(false);
        }
        // An immediate fetch happens only for a notifying add of a section other than Cover
        // Stories that is not already loading, and only with a real uid.
        if (notify && !section.inProgress.get() && !section.isCoverStories() && hasRealUid()) {
            FlipboardManager.fetchSections(Collections.singletonList(section));
        }
        return section;
    }
    /**
     * Subscribes first-launch sections. Preselected choices are added after the first
     * initialSectionCount of them are skipped. Once the second choice has been counted, default
     * sections that need a service login are added as placeholders. Finally the remaining default
     * sections are added. For example, with count 1 and choices A and B (both preselected) and C:
     * A is skipped, B is added, the placeholders follow, and C is not added. With fewer than two
     * choices, no placeholders are added.
     */
    public final void addFirstRunSections(ConfigFirstLaunch config, int initialSectionCount, String usageModule) {
        List<FirstRunSection> defaultSections;
        // The topic picker's list is used unless the picker is skipped or the config has no such
        // list.
        if (FlipboardApplication.instance.skipTopicPicker || config.TopicPickerDefaultSections == null) {
            defaultSections = config.DefaultSections;
        }
        else {
            defaultSections = config.TopicPickerDefaultSections;
        }
        int numAdded = 0;
        for (final FirstRunSection section : config.SectionsToChooseFrom) {
            if (section.preselected) {
                if (initialSectionCount > 0) {
                    initialSectionCount--;
                }
                else {
                    Section realSection = new Section(section, section.title);
                    addSection(realSection, true, true, usageModule);
                    realSection.needsUpdate = true;
                }
            }
            // Counts every choice, preselected or not.
            numAdded++;
            if (numAdded == 2) {
                for (FirstRunSection defaultSection : defaultSections) {
                    if (FlipboardManager.instance.requiresServiceLogin(defaultSection.remoteid)) {
                        Section realSection = new Section(defaultSection.remoteid, defaultSection.title,
                                defaultSection.remoteid, null, false);
                        realSection.setPlaceHolder(true);
                        addSection(realSection, true, true, usageModule);
                    }
                }
            }
        }

        for (final FirstRunSection defaultSection : defaultSections) {
            if (!FlipboardManager.instance.requiresServiceLogin(defaultSection.remoteid)) {
                Section realSection = new Section(defaultSection, defaultSection.title);
                addSection(realSection, true, true, usageModule);
                realSection.needsUpdate = true;
            }
        }
    }
    /**
     * On the database task queue, updates the section's row by id with descriptor, pos and
     * metadata, clears the other columns to null, and marks the metadata clean when the task runs.
     */
    public final void saveSection(final Section section) {
        final long start = System.currentTimeMillis();
        flipboardManager.runDatabaseTask("sections", new DatabaseHandler() {
            @Override
            public final void execute() {
                ContentValues values = new ContentValues();
                values.put("descriptor", JsonSerializationWrapper.toJson(section.tocSection));
                values.put("pos", section.pos);
                values.put("metaData", JsonSerializationWrapper.toJson(section.getMetaData()));
                section.getMetaData().modified = false;

                values.put("items", (byte[]) null);
                values.put("sectionId", (byte[]) null);
                values.put("title", (byte[]) null);
                values.put("service", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("remoteId", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);
                values.put("private", (byte[]) null);
                values.put("tocItem", (byte[]) null);

                if (update(values, "id = ?", new String[]{String.valueOf(section.id)})) {
                    log.debug("Saved section %s, %s items: %,d ms", section.getTitle(), section.items == null ? "no" : section.items.size(), (System.currentTimeMillis() - start));
                }
            }
        });
    }

    /**
     * Moves a section between list indexes in the background, as a state change. View indexes omit
     * slot 0, so with controlledByView they are shifted by one: view 0 to 2 becomes 1 to 3. Index
     * 0 can be neither source nor target. A true result only means the move was queued;
     * out-of-range indexes are rejected later, inside the changer.
     */
    public final boolean moveSection(int from, int to, boolean controlledByView) {
        if (controlledByView) {
            if (from >= 0) {
                from++;
            }
            if (to >= 0) {
                to++;
            }
        }
        boolean ok;
        if (from == 0 || to == 0) {
            ok = false;
        }
        else {
            final int finalFrom = from;
            final int finalTo = to;
            FlipboardManager.instance.runInBackground("User:MoveSection", new Runnable() {
                @Override
                public void run() {
                    requestStateSync(new StateChanger() {
                        @Override
                        public final boolean applyChange() {
                            if (finalFrom >= sections.size() || finalTo >= sections.size()) {

                                return false;
                            }
                            else {
                                // Remove, then insert: moving 1 to 3 in [C, A, B, D] gives [C, B,
                                // D, A], and saveSectionOrder then renumbers.
                                Section section = sections.remove(finalFrom);
                                sections.add(finalTo, section);
                                saveSectionOrder(sections, true);
                            }
                            return true;
                        }
                    });
                }
            });
            ok = true;
        }
        return ok;
    }

    /**
     * Renumbers the list from 0 when it starts with Cover Stories and from 1 otherwise, as a state
     * change that succeeds only when some pos changed. For example, [Cover Stories 0, A 2, B 1]
     * gives A 1 and B 2, both changed, then sections is re-sorted. Changed rows get their pos
     * written a second later. An empty list does nothing.
     */
    public final void saveSectionOrder(final List<Section> sectionList, final boolean notify) {
        if (sectionList.size() == 0) {
            return;
        }
        // Filled by the changer, which requestStateSync runs synchronously, so the list is
        // complete when read below.
        final List<Section> changed = new ArrayList<Section>();
        requestStateSync(new StateChanger() {
            @Override
            public final boolean applyChange() {
                boolean ok = false;
                int pos = sectionList.get(0).isCoverStories() ? 0 : 1;
                for (Section section : sectionList) {
                    if (section.pos != pos) {
                        section.pos = pos;
                        changed.add(section);
                    }
                    pos++;
                }
                if (changed.size() > 0) {
                    sortSections();
                    ok = true;
                }
                return ok;
            }
        });

        if (changed.size() > 0) {
            eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, User.this, null, null));
            notifyObservers(Message.SECTIONS_CHANGED, null);
            log.debug("Syncing state: %d moved", changed.size());

            // The position write is delayed by 1000 ms and runs in its own transaction; only
            // sections whose pos changed are written.
            flipboardManager.runDelayed(1000, new Runnable() {
                @Override
                public void run() {

                    flipboardManager.runDatabaseTransaction("sections", true, new DatabaseHandler() {
                        @Override
                        public final void execute() {
                            String[] args = new String[1];
                            for (Section section : changed) {
                                args[0] = String.valueOf(section.id);
                                ContentValues values = new ContentValues();
                                values.put("pos", section.pos);
                                if (update(values, "id = ?", args)) {
                                    log.debug("set db section pos: %s: %d ", section.getTitle(), section.pos);
                                }
                            }
                        }
                    });
                }
            });
        }
        else if (notify) {
            // With nothing moved, notify still forces a SECTIONS_CHANGED event.
            eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, User.this, null, null));
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }
    }
    /**
     * Unsubscribes the section first. For author sections it then clears the follow flag at once,
     * notifies and sends the unfollow request; an error or an unsuccessful reply restores the
     * earlier flag and notifies again. The result is that of the removal.
     */
    public final boolean unfollowAuthor(final Section section, final String usageModule) {
        boolean ok = removeSectionInternal(section, true, true, usageModule);
        if (section.isAuthorSection()) {

            final boolean wasFollowing = section.isFollowingAuthor();
            List<String> userIds = Collections.singletonList(section.tocSection.userid);
            FlapClient.getClient().unfollow(userIds, "flipboard", null)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<FlapObjectResult>() {
                        @Override
                        public void call(FlapObjectResult objectResult) {
                            if (!objectResult.success) {
                                throw new RuntimeException("Server says unsuccessful");
                            }
                        }
                    })
                    .subscribe(new ObserverAdapter<FlapObjectResult>() {
                        @Override
                        public void onError(Throwable e) {
                            // Roll back the optimistic unfollow
                            section.tocSection.isFollowingAuthor = wasFollowing;
                            eventBus.post(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
                            notifyObservers(Message.FOLLOWING_CHANGED, section);
                        }
                    });

            section.tocSection.isFollowingAuthor = false;
            eventBus.post(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }
        return ok;
    }
    public final boolean removeSection(Section section) {
        return removeSectionInternal(section, true, true, null);
    }
    /**
     * Replaces the magazine with the same magazineTarget in place. Listeners are told
     * MAGAZINES_CHANGED even when no entry matched.
     */
    public final void updateMagazine(Magazine magazine) {
        int size = magazines.size();
        for (int i = 0; i < size; i++) {
            Magazine m = magazines.get(i);
            if (m.magazineTarget.equals(magazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, magazine);
                break;
            }
        }
        eventBus.post(new UserEvent(Message.MAGAZINES_CHANGED, this, null, null));
        notifyObservers(Message.MAGAZINES_CHANGED, null);
    }
    /**
     * Prepends the magazine; does nothing while the magazine list is not loaded.
     */
    public final void addMagazine(Magazine magazine) {
        if (magazines != null) {
            magazines.add(0, magazine);
            eventBus.post(new UserEvent(Message.MAGAZINES_CHANGED, this, null, null));
            notifyObservers(Message.MAGAZINES_CHANGED, null);
        }
    }
    /**
     * Unsubscribes a section; Cover Stories is never removed. The list removal runs as a state
     * change that fails if the section is not in the list, and removed follows requestStateSync's
     * result. On success, the row and cached data are deleted, the list is renumbered or a change
     * announced, a preference records that a section was removed, and section.id is reset to 0.
     */
    public final boolean removeSectionInternal(final Section section, final boolean saveOrder, final boolean trackUsage,
                                    final String usageModule) {
        final boolean removed;
        if (section != coverStoriesSection) {
            removed = requestStateSync(new StateChanger() {
                @Override
                public final boolean applyChange() {
                    int index = sections.indexOf(section);
                    if (index < 0) {
                        log.error("failed to find section for deleting: %s", section.tocSection.remoteid);
                        return false;
                    }
                    else {
                        sections.remove(index);
                        // The observer is detached inside the change, at the moment the section
                        // leaves the list.
                        section.removeObserver(sectionObserver);
                        log.info("removed section: %s", section);
                        if (trackUsage) {
                            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section);
                            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
                            event.set(UsageEvent.CommonEventData.partner_id, section.metaData.partnerId);
                            event.set(UsageEvent.CommonEventData.nav_from, usageModule);
                            event.set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
                            if (section.adId > 0) {
                                event.set(UsageEvent.CommonEventData.ad_id, section.adId);
                            }
                            event.set(UsageEvent.CommonEventData.ad_type, section.adType);
                            event.set(UsageEvent.CommonEventData.referring_section_id, section.referringSectionId);
                            event.submit();
                        }
                    }
                    return true;
                }
            });
        }
        else {
            removed = false;
        }
        if (removed) {
            flipboardManager.runDatabaseTransaction("sections", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    delete("id = ?", new String[]{String.valueOf(section.id)});
                }
            });

            SectionDataCache.delete(section);
            if (saveOrder) {
                saveSectionOrder(sections, true);
            }
            else {
                eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }
            FlipboardManager.instance.sharedPreferences.edit().putBoolean("user_has_removed_section", true).apply();
            section.id = 0;
            eventBus.post(new UserEvent(Message.SECTION_REMOVED, this, section, null));
            notifyObservers(Message.SECTION_REMOVED, section);
        }
        return removed;
    }
    /**
     * Mutes the authors through a state change, refreshes each section so muted items drop out,
     * then posts SourceMuted on the UI thread. The refresh and the event happen whether or not the
     * change succeeded.
     */
    public final void muteAuthors(final List<UserState.MutedAuthor> mutedAuthors) {
        requestStateSync(new StateChanger() {
            @Override
            public final boolean applyChange() {
                if (userState != null) {
                    return userState.muteAuthors(mutedAuthors);
                }
                Log.main.error("Can't mute user, currentState is null");
                return false;
            }
        });
        refreshSectionsDisplay();

        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sectionEventBus.post(new SectionFragment.SourceMuted());
            }
        });
    }
    /**
     * Decides whether an item is hidden. While status updates are hidden, reaching a status item
     * ends the loop and counts as muted. Each item is checked for a muted author or hidden URL on
     * itself, its primary item and its original. A source domain, when present, settles the
     * answer; otherwise the item it refers to is checked next, until the chain ends. For example,
     * with status updates hidden, a plain item that refers to a status item is muted.
     */
    public final boolean isItemMuted(FeedItem i) {
        FeedItem item = i;
        // Status items count as muted while status updates are hidden
        while (showStatusUpdates || !item.isStatus()) {
            if (userState == null) {
                return false;
            }
            if (isAuthorMutedForItem(item)) {
                return true;
            }
            if (item.getPrimaryItem() != item && isAuthorMutedForItem(item.getPrimaryItem())) {
                return true;
            }
            if (item.getOriginal() != item && isAuthorMutedForItem(item.getOriginal())) {
                return true;
            }
            // Checked only when the item carries a domain; a domain that is not muted returns
            // false without following refersTo.
            if (item.sourceDomain != null && userState.state != null && userState.state.data != null) {
                return userState.state.data.mutedSourceDomains.contains(item.sourceDomain);
            }
            if (item.refersTo == null) {
                return false;
            }
            item = item.refersTo;
        }
        return true;
    }
    /**
     * Pool of reusable MutedAuthor probes for isAuthorMutedForItem.
     */
    private RecycleBin<Class> mutedAuthorRecycleBin;
    /**
     * Fills a pooled MutedAuthor with the item's author fields, asks the state whether that author
     * is muted or the item's source URL is hidden, then returns the probe to the pool. Requires a
     * non-null userState, which isItemMuted checks first.
     */
    private boolean isAuthorMutedForItem(FeedItem item) {
        boolean authorMuted;
        UserState.MutedAuthor author = mutedAuthorRecycleBin.obtain(UserState.MutedAuthor.class, UserState.MutedAuthor.class);
        if (author == null) {
            author = new UserState.MutedAuthor();
        }
        author.authorID = item.userid;
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = item.authorDisplayName;
        author.serviceName = item.service;
        if (userState.isAuthorMuted(author) ||
                (item.sourceURL != null && userState.isHiddenURL(item.sourceURL))) {
            authorMuted = true;
        }
        else {
            authorMuted = false;
        }
        mutedAuthorRecycleBin.recycle(UserState.MutedAuthor.class, author);
        return authorMuted;
    }
    /**
     * Matches on id alone, against every muted author in the state data; a null id or missing
     * state gives false.
     */
    public final boolean isAuthorMuted(String authorId) {
        if (authorId == null || userState == null || userState.state == null || userState.state.data == null) {
            return false;
        }
        for (UserState.MutedAuthor mutedAuthor : userState.state.data.getMutedAuthors()) {
            if (authorId.equals(mutedAuthor.authorID)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Stores the rate-me reply in the state; without state data the change fails, so nothing
     * syncs.
     */
    public final void setRateMeReply(final String reply) {
        requestStateSync(new StateChanger() {
            @Override
            public final boolean applyChange() {
                UserState state = userState;
                if (state != null && state.state != null && state.state.data != null) {
                    state.state.data.rateMeReply = reply;
                    return true;
                }
                else {
                    return false;
                }
            }
        });
    }
    public final void refreshSectionsDisplay() {
        for (Section section : sections) {
            section.refreshItems(null);
        }
    }

    /**
     * Accepts a null uid, unlike hasValidUid.
     */
    public final boolean hasRealUid() {
        return uid != null && !uid.equals("0");
    }

    public final UserState copyUserState() {
        return new UserState(userState);
    }

    /**
     * Returns the first entry of the manager's configServices that has a linked account, so config
     * order decides. Null without a user state or without a match.
     */
    public final ConfigService getFirstLinkedService() {
        if (userState == null) {
            return null;
        }
        for (ConfigService service : flipboardManager.configServices) {
            if (getAccountByService(service.id) != null) {
                return service;
            }
        }
        return null;
    }

    public final String getLinkedServiceId() {
        ConfigService service = getFirstLinkedService();
        return service == null ? null : service.id;
    }

    public final List<String> getBugReportEmails() {
        return userState != null ? userState.state.data.emailAddressesForBugReporting : null;
    }

    /**
     * Only server-defined subscription services answer. The result is "subscribed" when subscribed
     * and entitled, "needsUpgrade" when subscribed but not entitled, and "needsSubscription" when
     * not subscribed or with no account. Any other service gives null.
     */
    public final String getSubscriptionStatus(String serviceId) {
        final ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        if (service.fromServer && service.isSubscriptionService) {
            final Account account = getAccountByService(service.id);
            if (account != null) {
                return account.isSubscribed() ? (account.isEntitled() ? "subscribed" : "needsUpgrade") : "needsSubscription";
            }
            else {
                return "needsSubscription";
            }
        }
        else {
            return null;
        }
    }

    /**
     * Entitlement wins over subscription: an entitled account is "entitled" whatever its
     * subscription flag. No account gives "unauthenticated".
     */
    public final String getAccountEntitlement(String serviceId) {
        Account account = getAccountByService(serviceId);
        return account != null ? (account.isEntitled() ? "entitled" : (account.isSubscribed() ? "subscribed" : "authenticated")) : "unauthenticated";
    }

    public final String getSubscriptionLevel(String serviceId) {
        Account account = getAccountByService(serviceId);
        return account != null ? account.userService.subscriptionLevel : null;
    }

    /**
     * One empty list instance is handed to every section, and each section's current item and
     * cached data are cleared too.
     */
    public final void clearAllSectionItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>(0);
        for (Section section : sections) {
            section.setCurrentItem(null);
            section.setItems(items);

            SectionDataCache.delete(section);
        }
    }
    /**
     * Starts loading items for the first section that has none loaded; one section per call.
     */
    public final void loadFirstUnloadedSection() {
        for (Section section : sections) {
            if (section.loadedItems == null) {
                section.loadItems(true);
                break;
            }
        }
    }
    public List<Magazine> magazines;
    public List<Magazine> contributorMagazines;

    /**
     * Lazy load: with a real uid and no list yet, it starts a server fetch and returns an empty
     * list meanwhile. Without a real uid it can return null.
     */
    public final List<Magazine> getMagazines() {
        if (magazines == null && hasRealUid()) {
            fetchMagazinesFromServer();
            return Collections.emptyList();
        }
        else {
            return magazines;
        }
    }
    /**
     * Owned magazines followed by contributor magazines, in a new list; either part may be
     * missing.
     */
    public final List<Magazine> getAllMagazines() {
        List<Magazine> allMagazines = new ArrayList<Magazine>();
        if (magazines != null) {
            allMagazines.addAll(magazines);
        }
        if (contributorMagazines != null) {
            allMagazines.addAll(contributorMagazines);
        }
        return allMagazines;
    }
    /**
     * Null leaves the current list in place.
     */
    public final void setMagazines(List<Magazine> magazines) {
        if (magazines != null) {
            this.magazines = magazines;
        }
    }
    /**
     * Number of the two magazine requests still outstanding; 0 means no fetch round is active.
     */
    AtomicInteger pendingMagazineFetches;

    /**
     * Reads this uid's magazine rows, contributor flag false first and then by id, and splits them
     * into owned and contributor lists. The fields are assigned after the task call returns, with
     * new lists even when the table is missing.
     */
    final void loadMagazinesFromDatabase() {
        final List<Magazine> owned = new ArrayList<Magazine>();
        final List<Magazine> contributor = new ArrayList<Magazine>();
        flipboardManager.runDatabaseTask("magazines", new DatabaseHandler() {
            @Override
            public final void execute() {
                if (tableExists("magazines")) {
                    query("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", uid);

                    while (cursor.moveToNext()) {
                        Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
                        if (getBoolean("contributor")) {
                            contributor.add(magazine);
                        }
                        else {
                            owned.add(magazine);
                        }
                    }
                }else {
                    log.fatal("Unable to load magazines because table doesn't exist");
                }
            }
        });
        magazines = owned;
        contributorMagazines = contributor;
        log.debug("Loaded " + magazines.size() + " magazines and " + contributorMagazines.size() + " contributor magazines from database");
    }

    /**
     * Fetches owned and contributor magazines in parallel. compareAndSet from 0 to 2 starts a
     * round only when none is running. Each success saves its list and decrements the count; an
     * error decrements it too. MAGAZINES_CHANGED is posted by the success that brings the count to
     * 0. For example, if owned fails and then contributor succeeds (2 to 1 to 0), the event is
     * posted; if contributor succeeds and then owned fails, nothing is posted.
     */
    public final void fetchMagazinesFromServer() {
        log.info("trying to fetch magazines, already fetching %s", pendingMagazineFetches);
        if (hasRealUid()) {
            if (pendingMagazineFetches.compareAndSet(0, 2)) {
                FlapClient.getClient().getUserMagazines(FlipboardManager.instance.user.uid).subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<MagazineListResult>() {
                    @Override
                    public void onNext(MagazineListResult magazineListResult) {
                        magazines = magazineListResult.magazines;
                        if (magazines == null) {
                            // A missing owned list becomes a mutable empty list, so addMagazine
                            // can prepend to it.
                            magazines = new ArrayList<Magazine>();
                        }
                        saveMagazines(magazines, false);
                        if (pendingMagazineFetches.decrementAndGet() == 0) {
                            eventBus.post(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                            notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        pendingMagazineFetches.decrementAndGet();
                        log.info("failure fetching magazines: %s", e);
                    }
                });
                FlapClient.getClient().getContributorMagazines(FlipboardManager.instance.user.uid).subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<MagazineListResult>() {
                    @Override
                    public void onNext(MagazineListResult magazineListResult) {
                        contributorMagazines = magazineListResult.magazines;
                        if (contributorMagazines == null) {
                            // A missing contributor list becomes an immutable empty list instead.
                            contributorMagazines = Collections.emptyList();
                        }
                        saveMagazines(contributorMagazines, true);
                        if (pendingMagazineFetches.decrementAndGet() == 0) {
                            eventBus.post(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                            notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        pendingMagazineFetches.decrementAndGet();
                        log.info("failure fetching contributor magazines: %s", e);
                    }
                });
            }
        }
    }
    /**
     * Replaces this uid's stored magazines of one kind: deletes the rows with that contributor
     * flag, then inserts one JSON row per magazine.
     */
    public final void saveMagazines(final List<Magazine> magazinesIn, final boolean contributor) {
        FlipboardManager.instance.runDatabaseTask("magazines", new DatabaseHandler() {
            @Override
            protected final void execute() {
                if (tableExists("magazines")) {
                    delete("uid = ? AND contributor = ?", new String[]{uid, contributor ? "1" : "0"});
                    for (Magazine magazine : magazinesIn) {
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        values.put("contributor", contributor);
                        values.put("descriptor", JsonSerializationWrapper.toJson(magazine));
                        insert(values);
                    }
                }
                else {
                    log.fatal("Unable to save magazines because table doesn't exist");
                }
            }
        });
    }
    /**
     * Boards as section descriptors, replaced as a whole by each load or fetch.
     */
    List<TocSection> boards;
    /**
     * True while a boards request is running.
     */
    AtomicBoolean boardsFetching;

    /**
     * Reads this uid's board descriptors, skipping rows without a blob. boards is assigned after
     * the task call returns, as an empty list when the table is missing.
     */
    final void loadBoardsFromDatabase() {
        final List<TocSection> loadedBoards = new ArrayList<TocSection>();
        flipboardManager.runDatabaseTask("boards", new DatabaseHandler() {
            @Override
            public final void execute() {
                if (tableExists("boards")) {
                    query("SELECT * FROM BOARDS where uid = ?", uid);

                    while (cursor.moveToNext()) {
                        byte[] bytes = getBlob("descriptor");
                        if (bytes != null) {
                            TocSection board = JsonSerializationWrapper.fromJson(bytes, TocSection.class);
                            loadedBoards.add(board);
                        }
                    }
                }
                else {
                    log.fatal("Unable to load boards because table doesn't exist");
                }
            }
        });
        boards = loadedBoards;
        log.debug(String.format("Loaded %d boards from database", boards.size()));
    }
    /**
     * Runs only when boards are enabled and the uid is real, one request at a time. A result
     * clears every row of the boards table, inserts the new boards tagged with this uid, replaces
     * boards and posts BOARDS_CHANGED. Either outcome clears the fetching flag.
     */
    public final void fetchBoardsFromServer() {
        log.info("trying to fetch boards, already fetching %s", boardsFetching);
        if (FlipboardManager.instance.boardsEnabled && hasRealUid()) {
            if (boardsFetching.compareAndSet(false, true)) {
                FlapClient.getClient().getBoards().subscribeOn(Schedulers.io()).subscribe(new ObserverAdapter<BoardsResponse>() {
                    @Override
                    public void onNext(BoardsResponse boardsResponse) {
                        final List<TocSection> results = boardsResponse.results;
                        FlipboardManager.instance.runDatabaseTask("boards", new DatabaseHandler() {
                            @Override
                            protected final void execute() {
                                if (tableExists("boards")) {
                                    delete(null, new String[0]);

                                    for (TocSection board : results) {
                                        ContentValues values = new ContentValues();
                                        values.put("uid", uid);
                                        values.put("descriptor", JsonSerializationWrapper.toJson(board));
                                        insert(values);
                                    }
                                }
                                else {
                                    log.fatal("Unable to save the boards because the boards table doesn't exist");
                                }
                            }
                        });
                        boards = results;
                        eventBus.post(new UserEvent(Message.BOARDS_CHANGED, User.this, null, null));
                        notifyObservers(Message.BOARDS_CHANGED, results);
                        boardsFetching.set(false);
                    }
                    @Override
                    public void onError(Throwable e) {
                        boardsFetching.set(false);
                        log.info("failure fetching boards: %s", e);
                    }
                });
            }
        }
    }
    /**
     * Null without a user state.
     */
    public final Map<String, Boolean> getPushNotificationSettings() {
        return userState == null ? null : userState.getPushNotificationSettings();
    }
    /**
     * Applied as a state change that fails, and so does not sync, without a user state.
     */
    public final void setPushNotificationSettings(final Map<String, Boolean> settings) {
        final StateChanger changer = new StateChanger() {
            @Override
            public final boolean applyChange() {
                if (userState == null) {
                    return false;
                }
                else {
                    userState.setPushNotificationSettings(settings);
                    return true;
                }
            }
        };
        requestStateSync(changer);
    }
/**
 * Returns an empty list, never null, when the id, account, service or links are missing.
 */
public final List<UserService.WebLink> getWebLinks(String serviceId) {
    if (serviceId != null) {
        Account account = getAccountByService(serviceId);
        return account == null ||
                account.userService == null ||
                account.userService.links == null ? Collections.<UserService.WebLink>emptyList() : account.userService.links;
    }
    else {
        return Collections.emptyList();
    }
}
    /**
     * Kinds of change announced on eventBus and to observers; the SYNC_ values also serve as the
     * sync phase kept in syncState.
     */
    public enum Message {
        SECTION_ADDED,
        SECTION_REMOVED,
        SECTIONS_CHANGED,
        SYNC_STARTED,
        SYNC_FAILED,
        SYNC_SUCCEEDED,
        ACCOUNT_ADDED,
        ACCOUNT_REMOVED,
        BOARDS_CHANGED,
        MAGAZINES_CHANGED,
        MUTED_AUTHORS_CHANGED,
        UNREAD_NOTIFICATIONS_UPDATED,
        FOLLOWING_CHANGED,
        META_MODIFIED
    }
    public static boolean isFlipboardDisabled() {
        return !FlipboardManager.instance.isEnabled();
    }

    public final void logSections() {
        Log.main.debug("%d sections", sections.size());
        for (Section section : sections) {
            Log.main.debug("%s", section);
        }
        Log.main.warning("------------");
    }
    @Override
    public String toString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
    }
    public final String toDebugString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n", uid, sections.size(), accounts.size(), accounts);
    }
    /**
     * Built by createNotificationsSection, kept apart from sections, and checked first by
     * findSectionByRemoteId.
     */
    Section notificationsSection;
    /**
     * Keeps showStatusUpdates in step with the preference, defaulting to true when it is absent.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("show_status_updates")) {
            showStatusUpdates = prefs.getBoolean("show_status_updates", true);
        }
    }
    /**
     * A change run by requestStateSync under stateLock. Returning true lets the new state be
     * uploaded; false skips the sync.
     */
    public interface StateChanger {
        boolean applyChange();
    }
    /**
     * Carries UserEvent messages; most changes are posted here and also sent to Observable
     * observers.
     */
    public final RxBus<UserEvent, User.Message> eventBus;
    /**
     * Separate bus for section screen messages such as ItemHidden and SourceMuted.
     */
    public final RxBus<SectionFragment.UserBusMessage, SectionFragment.UserBusMessage.Type> sectionEventBus;
    /**
     * Payload of eventBus; its message is returned as the event type. Section and account are set
     * only for messages about one section or account.
     */
    public static class UserEvent implements RxBus.Event {
        public final User.Message message;
        public final User user;
        public final Section section;
        private final Account account;

        @Override
        public final Enum getType() {
            return message;
        }

        public UserEvent(User.Message message, User user, Section section, Account account) {
            this.message = message;
            this.user = user;
            this.section = section;
            this.account = account;
        }
    }

    /**
     * Reads the flag that removeSectionInternal sets after a successful removal.
     */
    public static boolean hasRemovedSection() {
        return FlipboardManager.instance.sharedPreferences.getBoolean("user_has_removed_section", false);
    }

    /**
     * Owned magazines are searched before contributor ones, and the first remoteid match wins.
     */
    public final Magazine getMagazineByRemoteId(String remoteId) {
        for (Magazine magazine : getAllMagazines()) {
            if (magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    /**
     * Comma-separated service names of all accounts in map order; an empty string when there are
     * none.
     */
    public final String getServiceNames() {
        if (accounts == null || accounts.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Account> it = accounts.values().iterator();
        while (it.hasNext()) {
            sb.append(it.next().getService());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
    /**
     * Builds the user and loads its data. A valid uid gets a userstate row and its stored state.
     * Accounts, magazines, boards and sections are then loaded by the load runnable, in the
     * background when the config's LoadUserAsync is set and inline otherwise. Finally the
     * preferences are read and observed, the initial sync phase is set, and a one-time clearing of
     * stored section items is queued.
     */
    public User(String passedInUid) {
        super();
        this.flipboardManager = FlipboardManager.instance;
        this.accounts = new ConcurrentHashMap<String, Account>(30);

        this.tempSections = new ArrayList<Section>(5);
        this.stateLock = new Object();
        this.pendingMagazineFetches = new AtomicInteger();
        this.boardsFetching = new AtomicBoolean();
        this.eventBus = new RxBus<>();
        this.sectionEventBus = new RxBus<>();
        this.mutedAuthorRecycleBin = new RecycleBin<Class>(1, 3);
        this.observers = new ArrayList<Observer<User, Message, Object>>();
        this.sections = new CopyOnWriteArrayList<Section>();
        this.uid = passedInUid;
        this.sectionObserver = new SectionObserver(this);
        // The collections are created above because the database callbacks below fill them.
        createUserStateRowIfMissing();
        if (hasValidUid()) {
            flipboardManager.runDatabaseTransaction("userstate", true, new DatabaseHandler() {
                @Override
                public final void execute() {
                    query("SELECT * FROM userstate where uid = ?", uid);
                    if (cursor.moveToNext()) {
                        log.debug("cursor count: %d", cursor.getCount());
                        byte[] state = getBlob("state");
                        if (state != null) {
                            userState = JsonSerializationWrapper.fromJson(state, UserState.class);
                        }
                        // syncNeeded is stored in seconds. A non-zero value means a change was
                        // recorded but never uploaded, so a new sync is requested.
                        syncNeededTime = getLong("syncNeeded") * 1000;
                        if (syncNeededTime > 0) {
                            requestStateSync(null);
                        }
                        lastRefreshTime = getLong("lastRefresh") * 1000;
                        log.debug("last refresh: %s", new Date(lastRefreshTime));
                    }
                }
            });
            if (userState != null) {
                log.debug("Revision %d", userState.getRevision());
                flipboardManager.onUserStateChanged(this);
            }
            else {
                log.debug("No existing user state for: %s", uid);
            }
        }
        // LoadUserAsync decides where load runs. Inside load it also chooses between reading
        // magazines and boards directly and handing that work to further background tasks.
        final boolean loadAsync = FlipboardManager.instance.getConfig().LoadUserAsync;
        Runnable load = new Runnable() {
            @Override
            public void run() {
                // Each account row becomes an Account keyed by getKey().
                flipboardManager.runDatabaseTransaction("accounts", true, new DatabaseHandler() {
                    @Override
                    public final void execute() {
                        query("SELECT * FROM ACCOUNTS where uid = ?", uid);

                        while (cursor.moveToNext()) {
                            Account account = new Account(this);
                            accounts.put(account.getKey(), account);
                        }
                    }
                });
                log.info("Loaded %,d accounts from database", accounts.size());
                Runnable loadMagazines = new Runnable() {
                    @Override
                    public void run() {
                        loadMagazinesFromDatabase();
                        eventBus.post(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                        notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                    }
                };
                // When already loading in the background, read directly; otherwise hand the work off
                if (!loadAsync) {
                    FlipboardManager.instance.runInBackground("User:loadMagazines", loadMagazines);
                }
                else {
                    loadMagazinesFromDatabase();
                }
                Runnable loadBoards = new Runnable() {
                    @Override
                    public void run() {
                        loadBoardsFromDatabase();
                        eventBus.post(new UserEvent(Message.BOARDS_CHANGED, User.this, null, null));
                        notifyObservers(Message.BOARDS_CHANGED, boards);
                    }
                };
                if (FlipboardManager.instance.boardsEnabled) {
                    if (!loadAsync) {
                        FlipboardManager.instance.runInBackground("User:loadBoardsFromDatabase", loadBoards);
                    }
                    else {
                        loadBoardsFromDatabase();
                    }
                }
                long now = System.currentTimeMillis();
                final List<Section> toDelete = new ArrayList<Section>();
                // Sections are flagged for update when the last refresh is at least 600000 ms (ten
                // minutes) old; for example, a refresh eleven minutes ago flags them all.
                final boolean changedSectionUpdateInterval = now - lastRefreshTime >= 600000;

                FlipboardManager.instance.runDatabaseTransaction("sections", true, new DatabaseHandler() {
                    @Override
                    public final void execute() {
                        query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId," +
                                "private,unreadRemoteId,metaData FROM sections WHERE uid = ?", uid);
                        while (cursor.moveToNext()) {
                            final Section section = new Section(this);
                            // Only the first Cover Stories row is used; later duplicates are
                            // skipped entirely.
                            if (section.isCoverStories()) {
                                if (coverStoriesSection != null) {
                                    continue;
                                }
                                coverStoriesSection = section;
                            }
                            else if (!section.metaData.isPlaceHolder && section.tocSection._private && !hasAccountForService(section.getService())) {
                                // Private section whose account is gone
                                toDelete.add(section);
                                continue;
                            }

                            // Library sections are deleted from the database instead of being
                            // listed, though they are still flagged and observed below.
                            if (section.tocSection.isLibrarySection) {
                                log.info("deleting", section.tocSection.lastUpdated);
                                FlipboardManager.instance.runDatabaseTransaction("sections", true,
                                        new DatabaseHandler() {
                                            @Override
                                            public final void execute() {
                                                delete("id = ?", new String[]{String.valueOf(section.id)});
                                            }
                                        });
                            }
                            else {
                                sections.add(section);
                            }
                            section.needsUpdate = changedSectionUpdateInterval;

                            section.addObserver(sectionObserver);
                        }
                    }
                });
                log.info("Loaded %d sections from database: coverStories = %s", sections.size(), coverStoriesSection);
                // With no stored Cover Stories, a new one is created, flagged for update and
                // subscribed in the background.
                if (coverStoriesSection == null) {
                    coverStoriesSection = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);

                    FlipboardManager.instance.runInBackground("User:loadSections", new Runnable() {
                        @Override
                        public void run() {
                            addSection(coverStoriesSection, false, true, null);
                        }
                    });
                    coverStoriesSection.needsUpdate = true;
                }
                sortSections();

                // Cover Stories is forced to index 0 and every section is renumbered by index. For
                // example, sorted [A 1, Cover Stories 2, B 3] becomes Cover Stories 0, A 1, B 2.
                if (coverStoriesSection.pos != 0) {
                    sections.remove(coverStoriesSection);
                    sections.add(0, coverStoriesSection);
                    int pos = 0;
                    for (Section section : sections) {
                        section.pos = pos;
                        pos++;
                    }
                }
                // Rows of private sections whose account is gone are deleted, and a sync is
                // requested with the reduced list.
                if (toDelete.size() > 0) {
                    FlipboardManager.instance.runDatabaseTransaction("sections", true,
                            new DatabaseHandler() {
                                @Override
                                public final void execute() {
                                    for (Section section : toDelete) {
                                        delete("id = ?", new String[]{String.valueOf(section.id)});
                                    }
                                }
                            });
                    requestStateSync(null);
                }
                eventBus.post(new UserEvent(Message.SECTIONS_CHANGED, User.this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, User.this);
                // The sections' cached items are read ahead, off the main thread.
                rx.Observable.from(sections).subscribeOn(Schedulers.io()).subscribe(new SectionWarmer(User.this));
            }
        };
        if (loadAsync) {
            FlipboardManager.instance.runInBackground("loadSections", load);
        }
        else {
            load.run();
        }
        // showStatusUpdates defaults to true and is then tracked through
        // onSharedPreferenceChanged.
        final SharedPreferences prefs = flipboardManager.sharedPreferences;
        showStatusUpdates = prefs.getBoolean("show_status_updates", true);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The initial sync phase reflects only whether a stored state was found.
        this.syncState = hasUserState() ? Message.SYNC_SUCCEEDED : Message.SYNC_FAILED;
        if (!hasNoFlipboardAccount()) {
            createNotificationsSection();
        }
        // Runs once: the flag is written before the background job that nulls the items column of
        // every section row.
        if (!prefs.getBoolean("has_cleared_old_item_storage", false)) {
            prefs.edit().putBoolean("has_cleared_old_item_storage", true).apply();

            FlipboardManager.instance.runInBackground("User:clearOldItemStorage", new Runnable() {
                @Override
                public void run() {
                    flipboardManager.runDatabaseTask("sections", new DatabaseHandler() {
                        @Override
                        public final void execute() {
                            ContentValues values = new ContentValues();
                            values.put("items", (byte[]) null);
                            if (db.update(table, values, null, null) <= 0) {
                                Log.main.error("Unable to clear old item storage");
                            }
                        }
                    });
                }
            });
        }
    }
    public static final Log log = Log.getLog("service");
    public String uid;
    public final FlipboardManager flipboardManager;
    public List<Section> sections;
    final Observer<Section, Section.Message, Object> sectionObserver;
}
