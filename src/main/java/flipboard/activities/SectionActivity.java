package flipboard.activities;

import android.os.Bundle;

import flipboard.service.Section;

/**
 * The screen of one section, opened by ActivityUtil.openSection with the section's id ("sid") and, for a
 * section the user has not got, its title, service and image. So far it shows the section's title.
 */
public class SectionActivity extends FlipboardActivity {

    Section section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        section = flipboardManager.user.findSection(sid);
        if (section == null) {
            section = new Section(sid, getIntent().getStringExtra("title"), getIntent().getStringExtra("service"),
                    getIntent().getStringExtra("image"), false);
            flipboardManager.user.addTempSection(section);
        }
        setTitle(section.getTitle());
    }

    @Override
    public String getUsageName() {
        return "section";
    }
}
