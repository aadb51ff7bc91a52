package flipboard.activities;

/**
 * The screen for writing a post; ShareActivity hands it what another app shared when that holds neither a link
 * nor an image (the shared extras come unchanged).
 */
public class ComposeActivity extends FlipboardActivity {

    @Override
    public String getUsageName() {
        return "compose";
    }
}
