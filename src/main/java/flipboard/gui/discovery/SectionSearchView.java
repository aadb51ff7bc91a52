package flipboard.gui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Search box over one magazine's articles. Each query builds a new Section from a search URL and
 * lists its items. Live typing never shows the "No results found" row; the keyboard search action
 * and setQuery do.
 */
public class SectionSearchView extends FLRelativeLayout implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    ProgressBar progressBar;
    boolean loadingMore;
    protected ImageView placeholderImage;
    protected EditText searchField;
    private String magazineUrl;
    private EditableListView resultsList;
    FeedItemListAdapter adapter;
    private Observer sectionObserver;
    Section currentSection;

    public SectionSearchView(Context context) {
        this(context, null);
    }

    public SectionSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.section_search_view, this, true);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        adapter = new FeedItemListAdapter();
        placeholderImage = (ImageView) this.findViewById(R.id.placeholder_image);
        resultsList = (EditableListView) this.findViewById(R.id.results_list);
        resultsList.setEditing(false);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(this);
        resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll drops focus and hides the keyboard, not a fling. The
                // cast requires the view to be hosted in an Activity.
                if (searchField.hasFocus() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    searchField.clearFocus();
                    AndroidUtil.hideSoftKeyboard((Activity) getContext());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // loadingMore latches at the bottom of the list and resets only when the end
                // scrolls out of view. Repeated onScroll calls at the bottom therefore request at
                // most one page per visit. Paging only happens for a non-EOF section that already
                // has items.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                    if (!loadingMore) {
                        loadingMore = true;
                        if (currentSection != null && !currentSection.isEOF() && currentSection.items != null && !currentSection.items.isEmpty()) {
                            showProgressBar();
                            currentSection.fetchMore(false, null, null);
                        }

                    }
                } else {
                    loadingMore = false;
                }


            }
        });
        searchField = (EditText) this.findViewById(R.id.search_text);
        searchField.setOnEditorActionListener(this);
        searchField.addTextChangedListener(this);
        searchField.requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing both here means the next runSearch starts with nothing to unregister.
        if (sectionObserver != null && currentSection != null) {
            currentSection.removeObserver(sectionObserver);
            currentSection = null;
            sectionObserver = null;
        }

    }

    public final void setMagazineInfo(String magUrl, String title) {
        searchField.setHint("Search for anything in " + title);
        magazineUrl = magUrl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedItem item = adapter.itemAt(position);
        // The "No results found" row stands for no item.
        if (item.isType("synthetic-client-unknown-item-type")) {
            return;
        }
        Section section = new Section(item);
        Context context = getContext();
        // The section is added only if the user has none with the same remote id, so repeated taps
        // don't duplicate it.
        if (FlipboardManager.instance.user.findSection(section.tocSection.remoteid) == null) {
            FlipboardManager.instance.user.addTempSection(section);
        }

        Intent intent = ActivityUtil.getItemIntent(context, item.id, section.tocSection.remoteid, false, false, null);
        context.startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AndroidUtil.hideSoftKeyboard((Activity) getContext());
            runSearch(v.getText().toString(), true);
            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query;
        // Empty text hides the list and drops results instead of searching. Any non-empty text
        // searches again on every change.
        if ((query = s.toString()).equals("")) {
            resultsList.setVisibility(View.INVISIBLE);
            placeholderImage.setVisibility(View.VISIBLE);
            adapter.clearItems();
        } else {
            placeholderImage.setVisibility(View.GONE);
            runSearch(s.toString(), false);
        }
    }

    public final void setQuery(String query) {
        // setText fires afterTextChanged, which starts a live search. The runSearch below then
        // replaces it with one that shows the no-results row.
        searchField.setText(query);
        searchField.setSelection(searchField.getText().length());
        searchField.clearFocus();
        runSearch(query, true);
    }

    private void runSearch(String searchQuery, final boolean showNoResults) {
        resultsList.setVisibility(View.VISIBLE);
        showProgressBar();
        String searchUrl = buildSearchUrl(searchQuery);

        // The previous query's section is unobserved so its late results cannot overwrite this
        // query's list.
        if (currentSection != null && sectionObserver != null) {
            currentSection.removeObserver(sectionObserver);
        }

        currentSection = new Section(searchUrl, null, null, null, false);
        sectionObserver = new Observer() {
            @Override
            public final void update(final Object sender, Object event, Object payload) {
                final Section section = (Section) sender;
                Section.Message message = (Section.Message) event;
                if (Section.Message.END_UPDATE == message) {
                    // Adapter and view changes are posted to the UI thread.
                    FlipboardManager.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<FeedItem> searchResultItems = section.items;

                            // A live search with no results leaves the previous results in place.
                            // Only showNoResults replaces them with a single placeholder item.
                            if (searchResultItems.size() == 0) {
                                if (showNoResults) {
                                    adapter.clearItems();
                                    FeedItem item = new FeedItem("synthetic-client-unknown-item-type");
                                    item.title = "No results found";
                                    List<FeedItem> items = new ArrayList<>();
                                    items.add(item);
                                    adapter.setItems(items);
                                }
                            } else {
                                adapter.clearItems();
                                adapter.setItems(new ArrayList<>(searchResultItems));
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };


        currentSection.addObserver(sectionObserver);
        currentSection.fetchNew(false);

    }

    /**
     * The magazine id is the part of the decoded magazineUrl after "flipboard/curator/magazine/",
     * e.g. ".../magazine/abc" and query "cats" give
     * "flipboard/curator/searchmagarticles/flipboard:abc/cats". setMagazineInfo must run first,
     * and the URL must contain that marker or the [1] index throws.
     */
    private String buildSearchUrl(String query) {
        String decodedUrl;
        try {
            decodedUrl = URLDecoder.decode(this.magazineUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        String magId = decodedUrl.split("(flipboard/curator/magazine/)")[1];

        return "flipboard/curator/searchmagarticles/flipboard:" + magId + "/" + query;
    }


    final void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * items stays null until the first setItems; getCount then reports 0.
     */
    class FeedItemListAdapter extends BaseAdapter {
        List<FeedItem> items;

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return itemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View item;
            ViewHolder viewHolder;
            // Rows are recycled: a reused view carries its ViewHolder in its tag.
            if (convertView == null) {
                item = inflate(SectionSearchView.this.getContext(), R.layout.section_search_result_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mediaView = (FLMediaView) item.findViewById(R.id.image);
                viewHolder.titleView = (FLTextIntf) item.findViewById(R.id.title);
                viewHolder.authorView = (FLTextIntf) item.findViewById(R.id.author);
                item.setTag(viewHolder);
            } else {
                item = convertView;
                viewHolder = (ViewHolder) item.getTag();
            }

            FeedItem feedItem = items.get(i);
            Load.with(getContext()).load(feedItem.getImage()).into(viewHolder.mediaView);
            viewHolder.titleView.setText(feedItem.getTitle());
            String subTitle = "";

            if (feedItem.partnerID != null) {
                subTitle = feedItem.partnerID;
            } else {
                if (feedItem.feedUrl != null) {
                    subTitle = feedItem.feedUrl
                            .replace("www.", "")
                            .replace("http://", "")
                            .replace("https://", "")
                            .split("(/)")[0];
                } else {
                    if (feedItem.authorUsername != null) {
                        subTitle = "@" + feedItem.authorUsername;
                    } else if (feedItem.authorDisplayName != null) {
                        subTitle = "@" + feedItem.authorDisplayName;
                    }
                }
            }
            viewHolder.authorView.setText(subTitle);
            return item;
        }

        /**
         * The given list is kept itself, not copied, so a later clearItems empties that same list.
         */
        public final void setItems(List<FeedItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public final FeedItem itemAt(int index) {
            return items != null ? items.get(index) : null;
        }

        public final void clearItems() {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }

    public static class ViewHolder {
        FLMediaView mediaView;
        FLTextIntf titleView;
        FLTextIntf authorView;
    }
}
