package flipboard.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

public class AboutActivity extends FlipboardActivity {

    FLTextView versionView;

    FLTextView copyrightView;

    FLTextView buildView;

    FLTextView uidView;

    FLTextView deviceInfoView;

    /**
     * tapCount counts ACTION_DOWN events in the current gesture sequence; touchDownX and
     * touchDownY hold the latest down position, which is compared on the matching up.
     */
    private int tapCount;
    private float touchDownX;
    private float touchDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all layout and view setup when the activity is already finishing.
        if (!isFinishing()) {
            setContentView(R.layout.activity_about);
            // Must come after setContentView so the view fields can be found in the inflated
            // layout.
            ButterKnife.bind(this);
            versionView.setText(Format.format("%s %s", getString(R.string.about_version_label),
                    FlipboardApplication.getVersionName()));
            copyrightView.setText(Format.format("%s", getString(R.string.about_copyright)));

            StringBuilder deviceInfo = new StringBuilder();
            deviceInfo.append(AndroidUtil.getDeviceName(this));
            deviceInfo.append(", ");
            deviceInfo.append(FlipboardApplication.getBuildInfo());
            // Yields text like "<device>, <build info>, release", with extra build info appended
            // when present.
            deviceInfo.append(", release");
            if (flipboardManager.extraBuildInfo != null) {
                deviceInfo.append(", ");
                deviceInfo.append(flipboardManager.extraBuildInfo);
            }

            deviceInfoView.setText(deviceInfo.toString());

            buildView.setText(flipboardManager.uniqueId);

            // Developers can click to copy uid
            User user = flipboardManager.user;
            final String uid = user != null ? user.uid : null;
            // The copy control needs developer mode and a user with a uid; otherwise the view is
            // set GONE so it takes no space.
            if (flipboardManager.developerMode && uid != null) {
                uidView.setText("UID - " + uid);
                uidView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtil.copyToClipboard(AboutActivity.this, uid);
                        (new FLToast(AboutActivity.this, "UID copied to clipboard!")).show();
                    }
                });
            } else {
                uidView.setVisibility(View.GONE);
            }
        }
    }

    public void openTermsOfUse(View v) {
        // Does nothing when the config has no URL.
        String url = flipboardManager.getConfig().TermsOfUseURLString;
        if (url != null) {
            FlipboardUtil.openUrl(this, url);
        }
    }

    public void openPrivacy(View v) {
        String url = flipboardManager.getConfig().PrivacyPolicyURLString;
        if (url != null) {
            FlipboardUtil.openUrl(this, url);
        }
    }

    public void openLicenses(View v) {
        ActivityUtil.openLicenses (this, "about");
    }

    // Counts touches to detect a hidden swipe sequence
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tapCount++;
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Step one must be a downward swipe: under 50 px of horizontal drift and more than
                // 400 px down. It is passed on normally and tapCount stays at 1.
                if (tapCount == 1) {
                    if (Math.abs(ev.getX() - touchDownX) < 50
                            && ev.getY() > touchDownY + 400) {
                        return super.dispatchTouchEvent(ev);
                    }
                } else if (tapCount == 2) {
                    // Step two, a rightward swipe of over 100 px with under 50 px vertical drift,
                    // is consumed and keeps tapCount at 2.
                    if (Math.abs(ev.getY() - touchDownY) < 50 && ev.getX() > touchDownX + 100) {
                        return true;
                    }
                } else if (tapCount == 3) {
                    if (Math.abs(ev.getY() - touchDownY) < 50 && ev.getX() > touchDownX + 100) {
                        // A matching third rightward swipe opens the page, and the count then
                        // resets below.
                        FlipboardUtil.openWebPage(this, "http://shortlink.example/about-android", null);
                    }
                }
                // Any other up ends the sequence. If more than one down was counted, the up is
                // consumed so the views never see a stray release.
                if (tapCount > 1) {
                    tapCount = 0;
                    return true;
                }
                tapCount = 0;
                break;
        }
        // While the sequence is past its first step, downs and moves are swallowed.
        if (tapCount > 1) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final String getPageId() {
        return "about";
    }

}
