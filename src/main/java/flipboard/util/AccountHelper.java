package flipboard.util;

/**
 * Signing in to the app's own account.
 */
public class AccountHelper {

    /** What a person signs in with: an e-mail or user name and a password, or an ID token, and whether Smart Lock gave it. */
    public static class UserCredential {
        public final String email;
        public final String username;
        public final String password;
        public final String idToken;
        public final boolean fromSmartLock;

        public UserCredential(String email, String username, String password, String idToken, boolean fromSmartLock) {
            this.email = email;
            this.username = username;
            this.password = password;
            this.idToken = idToken;
            this.fromSmartLock = fromSmartLock;
        }
    }
}
