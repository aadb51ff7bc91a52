package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The model for the category picker screen. Maintains lists of:
 * - rows containing one or more topics, and rows containing a magazine
 * - the topics shown and the topics waiting to be shown
 * - a bit of additional state related to the display.
 */
public class PickerList {
    // First launch magazine
    MagazineRow magazineRow;
    private RecyclerView.Adapter adapter;

    // State for preselection
    FirstLaunchTopicInfo firstLaunchInfo;
    /**
     * PREFILL is only an initial capacity here.
     */
    final List<TopicInfo> preselectedTopics = new ArrayList<TopicInfo>(PREFILL);
    final Queue<TopicInfo> topicQueue = new ArrayDeque<TopicInfo>(PREFILL); // Topics from root categories
    final List<TopicInfo> remainingTopics = new ArrayList<>(); // Other topics

    public final List<TopicInfo> selectedTopics = new ArrayList<TopicInfo>();
    public final Map<String, TopicInfo> topicsById = new HashMap<String, TopicInfo>();
    final Map<String, Magazine> magazinesById = new HashMap<>();
    final Set<String> excludedIds = new HashSet<>(); // Topics that should never be displayed

    public final List<ItemRow> rows = new ArrayList<ItemRow>();
    public final List<TopicRow> topicRows = new ArrayList<TopicRow>(); // Subset of rows
    // State for displaying rows
    private final Map<String, Integer> titleWidths = new HashMap<>(); // Cached measured title widths
    private boolean headerEnabled = false;
    private int availableWidth;
    private TextView measureView; // Used to get title widths

    public enum DisplayState {
        ORIGINAL_LIST,
        SEARCH_RESULTS,
        HIDE_ALL
    }

    DisplayState displayState = DisplayState.ORIGINAL_LIST;

    // Rows shown while displaying search results
    public final List<ItemRow> searchRows = new ArrayList<ItemRow>();
    public final List<TopicInfo> suggestions = new ArrayList<TopicInfo>();
    public final Set<String> seenIds = new HashSet<String>();

    public enum TopMagazineRowDisplay {HIDDEN, PUBLISHERS, PRESELECTED}

    TopMagazineRowDisplay topMagazineDisplay = TopMagazineRowDisplay.HIDDEN;

    // Target number of topics per refill
    private static final int PREFILL = 22;

    /**
     * The measure view is inflated against the row container so its margins match real rows. A
     * 1080 width with 24 padding on each side leaves 1032.
     */
    public PickerList(RecyclerView.Adapter a, int avWidth, TopMagazineRowDisplay display) {
        adapter = a;
        LayoutInflater inflater = LayoutInflater.from(FlipboardApplication.instance);
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.picker_title, null);
        measureView = (TextView) inflater.inflate(R.layout.picker_item, container, false);
        // Width available to a row
        availableWidth = avWidth - container.getPaddingLeft() - container.getPaddingRight();

        headerEnabled = true;
        topMagazineDisplay = display;
    }

    public interface ItemRow {
        int getViewType();
    }

    /**
     * Holds at most 4 topics whose measured widths sum to no more than availableWidth. View types
     * 0, 1 and 2 distinguish topic, magazine and header rows.
     */
    public static class TopicRow implements ItemRow {
        final List<TopicInfo> topics = new ArrayList<TopicInfo>(4);
        int width = 0;

        @Override
        public final int getViewType() {
            return 0;
        }
    }

    public static class MagazineRow implements ItemRow {
        public boolean enabled;
        public String title;
        public List<Magazine> magazines = new ArrayList<Magazine>();
        int index;
        boolean expanded;

        @Override
        public final int getViewType() {
            return 1;
        }
    }

    public static class HeaderRow implements ItemRow {
        @Override
        public final int getViewType() {
            return 2;
        }
    }

    /**
     * The header always goes to index 0.
     */
    public final void addHeaderRow() {
        if (headerEnabled) {
            rows.add(0, new HeaderRow());
            adapter.notifyItemInserted(0);
        }
    }

    public final void addMagazineRow() {
        if (magazineRow != null) {
            rows.add(magazineRow);
            adapter.notifyItemInserted(rows.size() - 1);
        }
    }

    public final void setDisplayState(DisplayState state) {
        displayState = state;
        adapter.notifyDataSetChanged();
    }

    /**
     * These are the live lists, not copies.
     */
    public final List<ItemRow> getVisibleRows() {
        if (displayState == DisplayState.HIDE_ALL) {
            return Collections.emptyList();
        } else if (displayState == DisplayState.SEARCH_RESULTS) {
            return searchRows;
        }
        return rows;
    }

    /**
     * Adds a new batch of topics, taken first from the children of queued root categories
     * and then from the remaining topics.
     */
    public final void refillPreselection() {
        if (displayState != DisplayState.ORIGINAL_LIST || (remainingTopics.isEmpty() && preselectedTopics.isEmpty())) {
            return;
        }

        // Root-category children fill half the gap to PREFILL: with none preselected, minCount is
        // 11. All children of a polled root are taken, so the count can overshoot. Polled roots
        // leave the queue for good.
        final int minCount = (PREFILL - preselectedTopics.size()) / 2;
        int topicCount = 0;
        final int qSize = topicQueue.size();
        for (int i = 0; i < qSize && topicCount < minCount; i++) {
            List<TopicInfo> children = topicQueue.poll().children;
            if (children != null && !children.isEmpty()) {
                for (TopicInfo child : children) {
                    if (!selectedTopics.contains(child)) {
                        // The child is taken out of the remaining topics so the loop below can't
                        // add it again.
                        remainingTopics.remove(child);
                        preselectedTopics.add(child);
                        topicCount++;
                    }
                }
            }
        }
        // Takes topics from the end of remainingTopics until PREFILL is reached. Already-selected
        // topics are dropped.
        while (preselectedTopics.size() < PREFILL && !remainingTopics.isEmpty()) {
            TopicInfo remainingTopic = remainingTopics.remove(remainingTopics.size() - 1);
            if (!selectedTopics.contains(remainingTopic)) {
                preselectedTopics.add(remainingTopic);
            }
        }

        if (!preselectedTopics.isEmpty()) {
            Collections.shuffle(preselectedTopics);
            addTopicRows(preselectedTopics);
            preselectedTopics.clear();
        }
    }

    /**
     * Adds topics to the default collection of topic rows. The last existing row is filled
     * first, the rest go into new rows added to the end.
     */
    final void addTopicRows(List<TopicInfo> topics) {
        // selectedTopics records every topic handed to rows, even those fillRow later drops.
        // refillPreselection uses it to skip repeats.
        selectedTopics.addAll(topics);
        List<TopicInfo> newTopics = new ArrayList<TopicInfo>(topics);
        if (!topicRows.isEmpty()) {
            // Add topics to end of existing row, if possible
            TopicRow lastRow = topicRows.get(topicRows.size() - 1);
            if (fillRow(lastRow, newTopics)) {
                adapter.notifyItemChanged(indexOfRow(lastRow));
            }
        }
        int startsAt = rows.size();
        int addedRows = 0;
        // This always ends: a new empty row either takes the first topic or fillRow removes it as
        // excluded or too wide.
        while (!newTopics.isEmpty()) {
            TopicRow row = new TopicRow();
            fillRow(row, newTopics);
            topicRows.add(row);
            rows.add(row);
            addedRows++;
        }
        // Called even when no rows were added, with a count of 0.
        adapter.notifyItemRangeInserted(startsAt, addedRows);
    }

    /**
     * Adds more topics to an existing topic row.
     * @param topics list with minimum required info for the topics to add. Added objects are removed from collection
     * @return if topics were added
     */
    public final boolean fillRow(TopicRow row, List<TopicInfo> topics) {
        // Add as many topics as we can fit
        boolean rowUpdated = false;
        // Excluded and too-wide topics are removed from the list. Filling stops at 4 topics or at
        // the first topic that doesn't fit, and that topic stays in the list for the next row.
        for (Iterator<TopicInfo> iterator = topics.iterator(); iterator.hasNext(); ) {
            TopicInfo topic = iterator.next();
            if (excludedIds.contains(topic.remoteid)) { // Remove topics that we cannot display anymore.
                iterator.remove();
                continue;
            }
            // Add topic if it fits
            Integer titleWidth = titleWidths.get(topic.title);
            // Widths are cached per title and measured unconstrained, margins included.
            if (titleWidth == null) {
                measureView.setText(topic.title);
                measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                titleWidth = FLViewGroup.getMeasuredWidthWithMargins(measureView);
                titleWidths.put(topic.title, titleWidth);
            }
            if (titleWidth > availableWidth) {
                // Title is wider than a row: remove as it will never be added and continue
                iterator.remove();
                continue;
            } else if (row.topics.size() >= 4) { // Enough items in row
                break;
            }
            if (row.width + titleWidth <= availableWidth) {
                // Title fits, add topic and continue
                iterator.remove();
                row.topics.add(topic);
                row.width += titleWidth;
                rowUpdated = true;
            } else {
                // Topic doesn't fit, this row is done
                break;
            }
        }
        return rowUpdated;
    }

    private int indexOfRow(ItemRow row) {
        // Searches from the end, where new rows are appended, matching by identity. Returns -1 if
        // the row is absent.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

}
