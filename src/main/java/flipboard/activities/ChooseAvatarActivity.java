package flipboard.activities;

import android.os.Bundle;

import flipboard.service.Account;

/**
 * The base of the screens that set the profile's picture: avatarImages holds the pictures the profile can show,
 * the chosen one first (the account's own to begin with).
 */
public class ChooseAvatarActivity extends FlipboardActivity {
    String[] avatarImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = flipboardManager.user.getAccountByService("flipboard");
        avatarImages = new String[]{account == null ? null : account.userService.profileImage};
    }
}
