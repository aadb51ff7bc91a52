/*
 * Stand-in for WeChat sign-in, which the app reaches through WeChatServiceManager (its SDK needs the WeChat app and
 * its servers, neither of which is here): it is never available, and an auth request brings no token.
 */
package flipboard.service;

import rx.Observable;

public class WeChatServiceManager {

    public boolean isAvailable() {
        return false;
    }

    /** The access tokens the WeChat app hands back. */
    public static Observable<String> getAuthObservable() {
        return Observable.never();
    }

    /** Asks the WeChat app to sign the person in; there is none here. */
    public void sendAuthRequest() {
    }
}
