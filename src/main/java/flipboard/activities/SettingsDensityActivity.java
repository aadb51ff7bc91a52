/*
 * Lets the user pick a prominence override, both the global one and one for a single section, from
 * a list with one category. SettingsAdapter flattens the category's rows into list positions, with
 * a header layout and a row layout. Tapping a row runs that row's onClick, which opens a
 * single-choice dialog. A changed choice is written either to the section's toc entry or through a
 * user state sync. buildRows then recreates the rows and the adapter is notified. Each row
 * captures the override value when it is built, so rebuilding is how subtitles and the preselected
 * choice pick up a new value.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.ProminenceOverrideChanger;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Opened in onCreate on the "flipboard_settings" store; checkbox rows read and write their
     * boolean preferences here.
     */
    SharedPreferences prefs;
    SettingsAdapter adapter;

    /**
     * Replaced wholesale by each buildRows call; the adapter reads it on every lookup, so it must
     * be set before the adapter is attached.
     */
    ArrayList<Category> categories;
    /**
     * Its first row is always a header built from the constructor's text; content rows are
     * appended after it.
     */
    private static class Category {
        ArrayList<RowItem> rows = new ArrayList<RowItem>();

        public Category(String headerText) {
            // The byte cast selects the header overload, which is the only constructor that sets
            // isHeader.
            rows.add(new RowItem(headerText, (byte) 0)); // header
        }
    }

    /**
     * Plain rows use the base getSubtitle and onClick; buildRows supplies anonymous subclasses
     * that compute the subtitle and open a dialog.
     */
    private static class RowItem {
        String title, subtitle, prefKey, imageUrl;
        boolean hasCheckbox, prefDefault;
        boolean isHeader;
        /**
         * Delegates to the char overload, which leaves isHeader false; the char value only picks
         * the overload and is not stored.
         */
        RowItem(String title) {
            this(title, '\0');
        }
        String getSubtitle() {
            return subtitle;
        }
        /**
         * Does nothing by default, so tapping a header or plain row has no effect.
         */
        void onClick() {

        }

        private RowItem(String t, char c) {
            imageUrl = null;
            title = t;
            subtitle = null;
            prefKey = null;
            hasCheckbox = false;
            prefDefault = false;
        }
        /**
         * The byte argument is not stored; subtitle and prefKey keep their field defaults of null.
         */
        RowItem(String t, byte b) {
            imageUrl = null;
            title = t;
            hasCheckbox = false;
            isHeader = true;
        }
    }

    class SettingsAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getRowItem(position);
        }

        /**
         * Sums row counts across categories, headers included; one category with a header and two
         * rows gives 3.
         */
        public int getCount() {
            int totalRows = 0;
            for (Category category : categories) {
                totalRows += category.rows.size();
            }

            return totalRows;
        }

        /**
         * Maps a flat list position to a row by subtracting each category's size until the
         * position falls inside one. With sizes 3 and 2, position 4 becomes 4 - 3 = 1, the second
         * row of the second category. A position past the last row returns null.
         */
        public final RowItem getRowItem(int position) {
            RowItem item = null;
            boolean done = false;
            int categoryIndex = 0;
            while (categoryIndex<categories.size() && !done) {
                Category category = categories.get(categoryIndex);
                int categorySize = category.rows.size();
                if (position < categorySize) {
                    item = category.rows.get(position);
                    done = true;
                } else {
                    position -= categorySize;
                }
                categoryIndex++;
            }
            return item;
        }

        /**
         * Values must stay below getViewTypeCount, so a recycled convertView always comes from the
         * same layout as the row being bound.
         */
        public int getItemViewType(int position) {
            RowItem item = getRowItem(position);
            return item.isHeader ? 0 : 1;
        }

        public int getViewTypeCount() {
            return 2;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final RowItem row = getRowItem(position);
            if (row.isHeader) {
                if (v == null) {
                    v = getLayoutInflater().inflate(R.layout.settings_category_header, null);
                }
                FLStaticTextView titleView = (FLStaticTextView) v.findViewById(R.id.title);
                if (titleView != null) {
                    // Header text is shown upper-cased whatever the case of the source string.
                    titleView.setText(row.title.toUpperCase());
                }
            } else {
                if (v == null) {
                    v = getLayoutInflater().inflate(R.layout.settings_row, null);
                }

                // set title
                FLTextIntf txtTitle = (FLTextIntf) v.findViewById(R.id.settings_row_title);
                if (txtTitle != null) {
                    txtTitle.setText(row.title);

                    // set subtitle
                    FLTextIntf txtSubtitle = (FLTextIntf) v.findViewById(R.id.settings_row_subtitle);
                    if (txtSubtitle != null) {
                        String subtitle = row.getSubtitle();
                        if (subtitle != null) {
                            txtSubtitle.setText(subtitle);
                            txtSubtitle.setVisibility(View.VISIBLE);
                        } else {
                            txtSubtitle.setVisibility(View.GONE);
                        }
                    }
                    // set checkbox
                    final CheckBox cb = (CheckBox) v.findViewById(R.id.settings_row_cb);
                    // The listener is reattached on every bind because views are recycled; the
                    // closure captures this row and this checkbox.
                    if (row.hasCheckbox) {
                        cb.setVisibility(View.VISIBLE);
                        cb.setChecked(prefs.getBoolean(row.prefKey, row.prefDefault));
                        cb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // local preference set by the checkbox
                                if (!flipboardManager.isLoggedOut()) {
                                    // By the time onClick runs the checkbox has already toggled,
                                    // so isChecked is the new value. When logged out, only the
                                    // widget's shown state changes and the stored value stays as
                                    // it was.
                                    prefs.edit().putBoolean(row.prefKey, cb.isChecked()).apply();
                                }
                            }
                        });
                    } else {
                        // Clearing the listener stops a recycled view from writing the preference
                        // of the row it showed before.
                        cb.setOnClickListener(null);
                        // INVISIBLE rather than GONE keeps the checkbox's space, so row layouts
                        // line up.
                        cb.setVisibility(View.INVISIBLE);
                    }

                    // set image view
                    FLMediaView imageView = (FLMediaView) v.findViewById(R.id.settings_row_icon);
                    if (row.imageUrl != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Load.with(SettingsDensityActivity.this).load(row.imageUrl).into(imageView);
                        AndroidUtil.setVisibility(imageView, View.VISIBLE);
                    } else {
                        AndroidUtil.setVisibility(imageView, View.GONE);
                    }
                }

            }
            return v;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A finishing activity gets no layout or adapter.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.settings_activity);
        getToolbar().setTitle(getText(R.string.settings_density_title));
        ListView listView = (ListView) findViewById(R.id.settings_activity_list);
        prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // Rows must exist before the adapter is created, because getCount and getView read
        // categories directly.
        buildRows();
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Maps a prominence value to a display string. A null value gives the default-height label
     * when showDefault is true and the topic-default label when it is false. PROMINENCE_HIGH gives
     * taller, PROMINENCE_LOW gives shorter, and any other value, such as PROMINENCE_NORMAL, falls
     * back to the default-height label.
     */
    public static String getProminenceLabel(String prominence, boolean showDefault) {
        String resultText = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_default_height);
        String high = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_taller);
        String low = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_shorter);
        String def = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_topic_default);
        if (prominence == null) {
            if (!showDefault) {
                resultText = def;
            }
        } else if (prominence.equals(Section.PROMINENCE_HIGH)) {
            resultText = high;
        } else if (prominence.equals(Section.PROMINENCE_LOW)) {
            resultText = low;
        }
        return resultText;
    }

    /**
     * Builds one category with a global row and, when the section is found, a topic row.
     */
    final void buildRows() {

        categories = new ArrayList<Category>();
        // Display: Global Settings
        Category category = new Category(getString(R.string.section_display_option_title));
        categories.add(category);

        // Read once from a copy of the user state; the row below keeps this value until the next
        // rebuild.
        final String overrideType = FlipboardManager.instance.user.copyUserState().state.data.prominenceOverrideType;

        RowItem row =  new RowItem(FlipboardApplication.instance.getResources().getString(R.string.section_display_global)) {
            @Override
            final String getSubtitle() {
                return SettingsDensityActivity.getProminenceLabel(overrideType, true);
            }
            @Override
            public final void onClick() {
                // A null section tells showOptionsDialog to offer the global choices and save
                // through user sync.
                showOptionsDialog(null, overrideType);
            }
        };
        category.rows.add(row);

        // Display: Selected Topic
        String sid = getIntent().getStringExtra("sid");
        // Without a "sid" extra, the row targets the section with this fixed id.
        if (sid == null) {
            sid = "auth/flipboard/coverstories";
        }
        final Section section = FlipboardManager.instance.user.findSection(sid);
        // The topic row is added only when the section exists and has a toc entry, because the
        // override is read from and written to that entry.
        if (section != null && section.tocSection != null) {
            final String prominenceOverrideType = section.tocSection.prominenceOverrideType;
            RowItem rowForSelectedTopic = new RowItem(Format.format(FlipboardApplication.instance.getResources().getString(R.string.section_display_topic), section.getTitle())) {
                @Override
                final String getSubtitle() {
                    // showDefault false makes a null override read as the topic default instead of
                    // the default height.
                    return SettingsDensityActivity.getProminenceLabel(prominenceOverrideType, false);
                }
                @Override
                public final void onClick() {
                    showOptionsDialog(section, prominenceOverrideType);
                }
            };
            category.rows.add(rowForSelectedTopic);
        }
    }

    /**
     * Builds two parallel arrays, defs holding labels and options holding values, so a chosen
     * index maps straight to the value to store.
     */
    final void showOptionsDialog(final Section section, String prominenceOverrideType) {
        FLAlertDialogFragment alert = new FLAlertDialogFragment();
        String resultText = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_default_height);
        String high = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_taller);
        String low = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_shorter);
        String def = FlipboardApplication.instance.getResources().getString(R.string.section_display_option_topic_default);
        String[] defs;
        final List<String> options;

        if (section != null) {
            // For a section, index 0 is null (topic default) and index 1 is PROMINENCE_NORMAL. An
            // override of PROMINENCE_HIGH therefore preselects index 2. The global list has no
            // NORMAL entry, so null there means default height.
            defs = new String[]{def, resultText, high, low};
            options = Arrays.asList(new String[]{null, Section.PROMINENCE_NORMAL, Section.PROMINENCE_HIGH, Section.PROMINENCE_LOW});
        } else {
            defs = new String[]{resultText, high, low};
            options = Arrays.asList(new String[]{null, Section.PROMINENCE_HIGH, Section.PROMINENCE_LOW});
        }
        // indexOf gives -1 when the current value is not in options; null matches the null entry
        // at index 0.
        final int index = options.indexOf(prominenceOverrideType);
        alert.setSingleChoiceItems(defs, index);
        alert.title = FlipboardApplication.instance.getString(R.string.section_display_option_title);
        alert.dialogListener = new FLDialogAdapter() {
            @Override
            public final void onSingleChoiceItemClick(DialogFragment dialog, int which) {
                super.onSingleChoiceItemClick(dialog, which);
                // Choosing the preselected item writes nothing.
                if (which != index) {
                    if (section != null) {
                        // Saving the section persists the new override on its toc entry.
                        section.tocSection.prominenceOverrideType = options.get(which);
                        section.setChanged(true);
                        section.save();
                    } else {
                        User user = FlipboardManager.instance.user;
                        // The global override is applied through a state sync request, not written
                        // locally here.
                        user.requestStateSync(new ProminenceOverrideChanger(user, options.get(which)));
                    }
                }
                // Runs on every choice, changed or not, so the rows capture the current override
                // values again.
                buildRows();

                // notify the UI
                adapter.notifyDataSetChanged();
            }
        };
        alert.show(SettingsDensityActivity.this, "display_options");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header rows resolve to the base no-op onClick, so only the built rows react to taps.
        RowItem item = adapter.getRowItem(position);
        item.onClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 rebuilds the rows and refreshes the list; other results leave them
        // as they are.
        if (resultCode == 10) {
            buildRows();

            // notify the UI
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final String getUsageName() {
        return "settings_density";
    }
}
