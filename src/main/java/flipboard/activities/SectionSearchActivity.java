package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.discovery.SectionSearchView;

/**
 * The search inside one magazine: its content is a SectionSearchView over the magazine of the "sid" (its remote id)
 * and "title" extras, which searches at once for the optional "query" extra.
 */
public class SectionSearchActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SectionSearchView sectionSearchView = new SectionSearchView(this);
        sectionSearchView.setMagazineInfo(getIntent().getStringExtra("sid"), getIntent().getStringExtra("title"));
        setContentView(sectionSearchView);
        String query = getIntent().getStringExtra("query");
        if (query != null) {
            sectionSearchView.setQuery(query);
        }
    }
}
