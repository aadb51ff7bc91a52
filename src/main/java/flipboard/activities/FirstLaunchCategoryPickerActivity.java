package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/**
 * Lets a person pick the topics of their first sections.
 */
public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_launch_category_picker);
    }
}
