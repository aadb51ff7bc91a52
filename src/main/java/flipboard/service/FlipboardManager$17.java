package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

/**
 * Handles the account-update reply. It applies the returned services and magazines to the current
 * user, then notifies the caller and the sections-and-account observers.
 */
public class FlipboardManager$17 extends Flap.AccountRequestObserver {
    final /* synthetic */ FlipboardManager this$0;
    final /* synthetic */ Observer val$observer;

    public FlipboardManager$17(FlipboardManager this$0, Observer observer) {
        this.this$0 = this$0;
        this.val$observer = observer;
    }

    @Override
    public final void onSuccess(Object value) {
        UserInfo userInfo = (UserInfo) value;
        this.this$0.user.updateServices(userInfo.myServices, userInfo.myReadLaterServices);
        this.this$0.user.setMagazines(userInfo.magazines);
        this.this$0.setUser(this.this$0.user);
        this.this$0.user.addObserver((Observer) null);
        this.val$observer.update(this.this$0, FlipboardManager.UpdateAccountMessage.SUCCEEDED, null);
        this.this$0.sectionsAndAccountObservable.notifyObservers(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, this.this$0.user);
    }

    @Override
    public final void onFailure(int errorCode, String description) {
        String errorMessage = description;
        Log.main.warning("failure [%s]: %s", Integer.valueOf(errorCode), errorMessage);
        // When offline, the server's code and text are replaced by a local message. Forcing the
        // code to 0 routes it to FAILED_WITH_MESSAGE, so the caller shows that text.
        if (!NetworkManager.instance.isConnected()) {
            errorCode = 0;
            errorMessage = this.this$0.appContext.getResources().getString(2131427893);
        }
        if (errorCode == 0) {
            this.val$observer.update(this.this$0, FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE, errorMessage);
        } else {
            this.val$observer.update(this.this$0, FlipboardManager.UpdateAccountMessage.FAILED, errorMessage);
        }
    }
}
