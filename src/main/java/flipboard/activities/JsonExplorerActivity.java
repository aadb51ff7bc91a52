/*
 * Looks up the section named by the "sectionId" extra and the item in it named by "feedItemId",
 * then shows that item's JSON as selectable text inside a scroll view.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A debug screen: the JSON of an item (extra "feedItemId") of a section (extra "sectionId").
 */
public class JsonExplorerActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = flipboardManager.user.findSection(getIntent().getStringExtra("sectionId"));
        // A missing section skips the item lookup, so item stays null and the missing-item message
        // shows instead of the JSON.
        FeedItem item = section != null ? section.findItemById(getIntent().getStringExtra("feedItemId")) : null;
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        text.setText(item != null ? JsonSerializationWrapper.toJson(item) : getString(R.string.json_explorer_missing));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
