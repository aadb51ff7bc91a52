package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import flipboard.model.ConfigService;
import flipboard.service.Flap;
import flipboard.service.User;
import flipboard.toolbox.Format;

/**
 * Signs the user in to an outside service (the "service" extra) again. The service's own sign-in pages cannot be
 * reached here: the screen asks the server for the user's accounts, and the sign-in counts as done when the
 * server holds one of the service. The result is RESULT_OK then, RESULT_CANCELED otherwise.
 */
public class ServiceLoginActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String service = getIntent().getStringExtra("service");
        ConfigService configService = flipboardManager.getConfigService(service);
        TextView text = new TextView(this);
        text.setText(Format.format(getString(flipboard.app.R.string.relogin_message_format), configService == null ? service : configService.getName()));
        setContentView(text);
        final User user = flipboardManager.user;
        user.fetchUserInfo(new Flap.TypedResultObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                done(user.hasAccountForService(service));
            }

            @Override
            public void onFailure(String message) {
                done(false);
            }
        });
    }

    void done(final boolean signedIn) {
        flipboardManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
