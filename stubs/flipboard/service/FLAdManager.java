/*
 * Stand-in for the app's ad manager, which asks an ad server for the ads a section's pages place (native ads as
 * items, full-page ads between pages) and tells its observers of each one. No ad server can be had here: this
 * manager never receives an ad, so its observers hear nothing.
 */
package flipboard.service;

import flipboard.toolbox.Observable;
import flipboard.util.Log;

public class FLAdManager extends Observable<FLAdManager, FLAdManager.Message, Object> {

    public enum Message {
        AD_RECEIVED
    }

    public static final Log log = Log.getLog("ads");
}
