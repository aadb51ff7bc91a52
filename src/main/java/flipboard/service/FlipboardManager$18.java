package flipboard.service;

import android.content.res.Resources;

import flipboard.io.NetworkManager;
import flipboard.model.UserInfo;
import flipboard.toolbox.Observer;

/**
 * Login reply handler. It builds a new User from the returned id and installs it before fetching
 * magazines and boards.
 */
public class FlipboardManager$18 extends Flap.AccountRequestObserver {
    final /* synthetic */ FlipboardManager this$0;
    final /* synthetic */ Observer val$observer;

    public FlipboardManager$18(FlipboardManager this$0, Observer observer) {
        this.this$0 = this$0;
        this.val$observer = observer;
    }

    @Override
    public final void onSuccess(Object value) {
        UserInfo userInfo = (UserInfo) value;
        User newUser = new User(String.valueOf(userInfo.userid));
        newUser.updateServices(userInfo.myServices, userInfo.myReadLaterServices);
        newUser.setMagazines(userInfo.magazines);
        this.this$0.setUser(newUser);
        newUser.fetchMagazinesFromServer();
        newUser.fetchBoardsFromServer();
        // The caller hears SUCCEEDED only through this observer, after the sync finishes.
        // onSuccess itself sends nothing to it.
        newUser.addObserver(new FlipboardManager$18$1(this));
    }

    @Override
    public final void onCancelled() {
        this.val$observer.update(this.this$0, FlipboardManager.LoginMessage.FAILED, this.this$0.appContext.getResources().getString(2131428149));
    }

    @Override
    public final void onFailure(int errorCode, String description) {
        Resources res = this.this$0.appContext.getResources();
        String errorMessage;
        // 1102 and 1107 share one message, and 2100 reports SWITCHAROO with no text. Any other
        // code gets a message chosen by whether the network is connected.
        switch (errorCode) {
            case 1102:
            case 1107:
                errorMessage = res.getString(2131427707);
                this.val$observer.update(this.this$0, FlipboardManager.LoginMessage.FAILED, errorMessage);
                return;
            case 2100:
                this.val$observer.update(this.this$0, FlipboardManager.LoginMessage.SWITCHAROO, null);
                return;
            default:
                if (NetworkManager.instance.isConnected()) {
                    errorMessage = res.getString(2131427934);
                } else {
                    errorMessage = res.getString(2131427635);
                }
                this.val$observer.update(this.this$0, FlipboardManager.LoginMessage.FAILED, errorMessage);
                return;
        }
    }
}
