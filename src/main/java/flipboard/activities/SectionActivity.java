package flipboard.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.section.SectionViewFragment;

import flipboard.service.Section;

/**
 * The screen of one section, opened by ActivityUtil.openSection with the section's id ("sid") and, for a
 * section the user has not got, its title, service and image. It shows the section's title and its pages.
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
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.section_content);
        setContentView(content);
        if (savedInstanceState == null) {
            String navFrom = getIntent().getStringExtra(EXTRA_NAV_FROM);
            getSupportFragmentManager().beginTransaction().add(R.id.section_content,
                    SectionViewFragment.Companion.newInstance(sid, navFrom != null ? navFrom : "section", false)).commit();
        }
    }

    @Override
    public String getUsageName() {
        return "section";
    }
}
