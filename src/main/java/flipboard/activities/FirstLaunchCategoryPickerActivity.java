package flipboard.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import flipboard.app.R;

/**
 * Lets a person pick the topics of their first sections.
 */
public class FirstLaunchCategoryPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_launch_category_picker);
    }
}
