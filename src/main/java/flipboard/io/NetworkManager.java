package flipboard.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection. The FlipboardManager creates the instance at start.
 */
public class NetworkManager {

    public static NetworkManager instance;

    private final ConnectivityManager connectivityManager;

    public NetworkManager(Context context) {
        instance = this;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
