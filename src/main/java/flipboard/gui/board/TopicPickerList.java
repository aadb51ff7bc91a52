/*
 * Holds the data behind TopicPickerCloud: the full topic list, the selection map keyed by remote
 * id, the rows of the original list, the rows of the current search, and which of those the
 * adapter should show. Rows are packed greedily by measuring each title with an off-screen tag
 * view, caching the widths by title, against the given width minus the row layout's padding. State
 * changes notify the shared adapter, which reads rows through getCurrentRows.
 */
package flipboard.gui.board;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicPickerList {
    final List<TopicInfo> topics = new ArrayList<>();
    final Map<String, TopicInfo> selectedTopicsByRemoteId = new HashMap<>();
    /**
     * rows and topicRows are filled together, so they hold the same rows in the same order; rows
     * is the list the adapter shows.
     */
    final List<ItemRow> rows = new ArrayList<>();
    final List<TopicRow> topicRows = new ArrayList<>();
    /**
     * Measured pixel width for each title, so a title is measured at most once per list instance.
     */
    private final Map<String, Integer> textWidthCache = new HashMap<>();

    final List<ItemRow> searchRows = new ArrayList<>();

    /**
     * Topics selected while search results were shown, in selection order; restoreOriginalList
     * consumes them.
     */
    final List<TopicInfo> pendingSelected = new ArrayList<>();
    final Set<String> restoredRemoteIds = new HashSet<>();

    RecyclerView.Adapter adapter;
    private int availableWidth;
    private TextView measureView;

    enum DisplayState {
        ORIGINAL_LIST,
        SEARCH_RESULTS,
        HIDE_ALL
    }

    DisplayState displayState = DisplayState.ORIGINAL_LIST;

    public TopicPickerList(RecyclerView.Adapter adapter, int availableWidth) {
        this.adapter = adapter;
        LayoutInflater layoutInflater = LayoutInflater.from(FlipboardApplication.instance);
        // The row layout is inflated without a parent only to read its padding and to act as
        // layout parent for the measuring tag. Example: a width of 1080 with 24 px of padding on
        // each side leaves 1032 for tags.
        ViewGroup measureViewParent = (ViewGroup) layoutInflater.inflate(R.layout.topic_picker_row, null);
        measureView = (TextView) layoutInflater.inflate(R.layout.topic_tag_for_measuring, measureViewParent, false);
        this.availableWidth = availableWidth - measureViewParent.getPaddingLeft() - measureViewParent.getPaddingRight();
    }

    /**
     * Each change redraws the whole list, since the original rows, the search rows and the empty
     * list share no items.
     */
    final void setDisplayState(DisplayState newState) {
        displayState = newState;
        adapter.notifyDataSetChanged();
    }

    /**
     * HIDE_ALL yields an immutable empty list; ORIGINAL_LIST yields rows.
     */
    public final List<ItemRow> getCurrentRows() {
        List<ItemRow> result;

        switch (displayState) {
            case HIDE_ALL: {
                result = Collections.emptyList();
                break;
            }
            case SEARCH_RESULTS: {
                result = searchRows;
                break;
            }
            default: {
                result = rows;
                break;
            }
        }

        return result;
    }

    /**
     * Consumes topics from the front of addedTopics into row and returns true if at least one was
     * added. A title wider than the whole available width is removed and skipped. The first topic
     * that would overflow the row, or any topic once the row has four, stops the loop and stays in
     * the list for the next row.
     */
    final boolean fillRow(TopicRow row, List<TopicInfo> addedTopics) {
        boolean result = false;

        int rowWidth;
        int topicWidth;
        Iterator<TopicInfo> iterator = addedTopics.iterator();
        while (iterator.hasNext()) {
            TopicInfo topic = iterator.next();
            Integer cachedWidth = textWidthCache.get(topic.title);
            if (cachedWidth == null) {
                // Update the text and measure the size of the string
                measureView.setText(topic.title);
                // UNSPECIFIED lets the tag report its natural width, unconstrained by any parent.
                int unspecifiedSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                measureView.measure(unspecifiedSize, unspecifiedSize);
                cachedWidth = FLViewGroup.measuredWidthOf(measureView);
                textWidthCache.put(topic.title, cachedWidth);
            }
            topicWidth = cachedWidth;
            if (topicWidth > this.availableWidth) {
                // this string is too big, never display it
                iterator.remove();
                continue;
            }
            rowWidth = row.width + topicWidth;
            if (row.topics.size() >= 4 || rowWidth > this.availableWidth) {
                // full, do not add
                break;
            }
            iterator.remove();
            row.topics.add(topic);
            row.width = rowWidth;
            result = true;
        }
        return result;
    }

    /**
     * Compares rows by identity, scanning from the end, and returns -1 when the row is not in
     * rows.
     */
    final int indexOfRow(ItemRow row) {
        int result = -1;
        for (int i = rows.size() - 1; i >= 0; --i) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return result;
    }

    public static interface ItemRow {
    }

    public static class TopicRow implements ItemRow {
        /**
         * Capacity 4 matches the per-row limit in fillRow and the four tag slots of a row view.
         * width is the sum of its topics' measured widths.
         */
        final List<TopicInfo> topics = new ArrayList<>(4);
        int width = 0;
    }
}
