/*
 * A vertical list of rows of selectable topic tags, where each row holds as many titles as fit the
 * given width, up to four. showTopics builds a fresh TopicPickerList for the topic set, and the
 * adapter then reads whichever rows that list currently exposes: original rows, search rows or
 * none. Tapping a tag toggles it in the shared selectedTopicsByRemoteId map and reports the whole
 * map to the listener. Search results can temporarily replace the rows; topics selected during a
 * search are kept in pendingSelected and moved to the front when restoreOriginalList rebuilds the
 * original rows. showTopics must run before the other display calls, since they all use
 * topicPickerList.
 */
package flipboard.gui.board;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.TopicTagView;
import flipboard.gui.recyclerutil.FooterRecyclerViewAdapter;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicPickerCloud extends RecyclerView {
    /**
     * Replaced on every showTopics call, so the selection map of an earlier topic set is not
     * carried over.
     */
    TopicPickerList topicPickerList;
    /**
     * Row layout inflated for each view holder. showTopics must set it before the adapter creates
     * any holder.
     */
    int rowLayoutRes;
    OnSelectedTopicsChangedListener selectedTopicsListener;
    /**
     * Stored here instead of being passed to the superclass, and invoked from dispatchTouchEvent.
     */
    private View.OnTouchListener touchListener;

    private TopicPickerListAdapter adapter;
    /**
     * Remote ids of every topic bound to a tag so far; onBindViewHolder adds to it and the shown
     * code never removes entries.
     */
    final Set<String> addedRemoteIds = new HashSet<>();

    public TopicPickerCloud(Context context) {
        super(context);
        initCloud(context);
    }

    public TopicPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCloud(context);
    }

    public TopicPickerCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCloud(context);
    }

    private void initCloud(Context context) {
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
        // One adapter instance serves the view for its whole lifetime and is handed to each new
        // TopicPickerList.
        adapter = new TopicPickerListAdapter();
    }

    /**
     * width is the full width of the caller; TopicPickerList subtracts the row layout's horizontal
     * padding from it.
     */
    public final void showTopics(List<TopicInfo> topics, int width) {
        this.rowLayoutRes = R.layout.topic_picker_row;
        this.topicPickerList = new TopicPickerList(adapter, width);
        TopicPickerList topicPickerList = this.topicPickerList;
        if (!topicPickerList.topics.isEmpty()) {
            topicPickerList.topics.clear();
            topicPickerList.selectedTopicsByRemoteId.clear();
            topicPickerList.rows.clear();
            topicPickerList.topicRows.clear();
        }
        if (topics != null) {
            topicPickerList.topics.addAll(topics);

            // Prefill 'selected topics' with any that are marked selected
            List<TopicInfo> remaining = new ArrayList<>(topics);
            for (TopicInfo topicInfo : remaining) {
                if (topicInfo.isSelected) {
                    topicPickerList.selectedTopicsByRemoteId.put(topicInfo.remoteid, topicInfo);
                }
            }
            // If the last row is not full, add more topics to fill it
            if (!topicPickerList.topicRows.isEmpty()) {
                TopicPickerList.TopicRow currentRow = topicPickerList.topicRows.get(topicPickerList.topicRows.size() - 1);
                if (topicPickerList.fillRow(currentRow, remaining)) {
                    topicPickerList.adapter.notifyItemChanged(topicPickerList.indexOfRow(currentRow));
                }
            }

            // Fill the remaining topics into new rows
            int rowAdditionStart = topicPickerList.rows.size();
            int numAdded = 0;
            // fillRow removes each topic it places or rejects as too wide, so every pass shrinks
            // remaining and the loop ends. Example: titles measuring 100, 120, 90, 200 and 60
            // against 300 available give row one 100+120 (adding 90 would make 310), row two
            // 90+200, and row three 60.
            while (!remaining.isEmpty()) {
                TopicPickerList.TopicRow row = new TopicPickerList.TopicRow();
                topicPickerList.fillRow(row, remaining);
                topicPickerList.topicRows.add(row);
                topicPickerList.rows.add(row);
                ++numAdded;
            }
            topicPickerList.adapter.notifyItemRangeInserted(rowAdditionStart, numAdded);
        }
        setAdapter(adapter);
    }

    public interface OnSelectedTopicsChangedListener {
        void onSelectedTopicsChanged(Map<String, TopicInfo> selectedTopics, TopicInfo lastChangedTopic, boolean isSelected);
    }

    public void setOnSelectedTopicsChangedListener(OnSelectedTopicsChangedListener listener) {
        this.selectedTopicsListener = listener;
    }

    /**
     * Overridden so the listener only observes touches: its return value is ignored and the event
     * still goes through normal dispatch.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requires showTopics first. Hits whose remote id is already selected are flagged so that
     * their tags bind as selected. The search rows are rebuilt from scratch on every call, and the
     * view then switches to them.
     */
    public final void showSearchResults(List<TopicInfo> topics) {
        TopicPickerList topicPickerList = this.topicPickerList;
        topicPickerList.searchRows.clear();

        List<TopicInfo> searchResults = new ArrayList<>(topics);
        for (TopicInfo topicInfo : searchResults) {
            if (topicPickerList.selectedTopicsByRemoteId.containsKey(topicInfo.remoteid)) {
                topicInfo.isSelected = true;
            }
        }

        while (!searchResults.isEmpty()) {
            TopicPickerList.TopicRow row = new TopicPickerList.TopicRow();
            topicPickerList.fillRow(row, searchResults);
            topicPickerList.searchRows.add(row);
        }

        topicPickerList.displayState = TopicPickerList.DisplayState.SEARCH_RESULTS;
        topicPickerList.adapter.notifyDataSetChanged();
    }

    /**
     * For each topic picked during the search, the first topic in topics with the same remote id
     * is removed, then all picks are inserted at the front in pick order and every row is rebuilt.
     * Example: topics [A, B, C], with B and X picked during the search, become [B, X, A, C].
     */
    public final void restoreOriginalList() {
        TopicPickerList topicPickerList = this.topicPickerList;
        // Move the topics selected during search to the front of the list
        if (!topicPickerList.pendingSelected.isEmpty()) {
            for (TopicInfo info : topicPickerList.pendingSelected) {
                topicPickerList.restoredRemoteIds.add(info.remoteid);
                String id = info.remoteid;
                if (id != null) {
                    Iterator<TopicInfo> iterator = topicPickerList.topics.iterator();
                    while (iterator.hasNext()) {
                        if (id.equals(iterator.next().remoteid)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            topicPickerList.topics.addAll(0, topicPickerList.pendingSelected);

            // Recreate the rows from scratch
            topicPickerList.topicRows.clear();
            topicPickerList.rows.clear();
            List<TopicInfo> remaining = new ArrayList<>(topicPickerList.topics);
            while (!remaining.isEmpty()) {
                TopicPickerList.TopicRow row = new TopicPickerList.TopicRow();
                topicPickerList.fillRow(row, remaining);
                topicPickerList.topicRows.add(row);
                topicPickerList.rows.add(row);
            }
            topicPickerList.pendingSelected.clear();
        }

        // Search rows are dropped in both cases, and setDisplayState then notifies the adapter to
        // redraw the list.
        topicPickerList.searchRows.clear();

        topicPickerList.setDisplayState(TopicPickerList.DisplayState.ORIGINAL_LIST);
    }

    /**
     * The adapter then reports zero rows. The data is kept and comes back when restoreOriginalList
     * is called.
     */
    public final void hideAll() {
        topicPickerList.setDisplayState(TopicPickerList.DisplayState.HIDE_ALL);
    }

    /**
     * Returns the map held by the list itself, so later taps change what the caller holds; the
     * create-board click reads it this way.
     */
    public Map<String, TopicInfo> getSelectedTopics() {
        return topicPickerList.selectedTopicsByRemoteId;
    }

    /**
     * Each adapter call goes through getCurrentRows, so the displayed set switches on displayState
     * alone. Its footer is a blank spacer.
     */
    class TopicPickerListAdapter extends FooterRecyclerViewAdapter<RecyclerView.ViewHolder> {
        @Override
        public final int getItemViewType(int position) {
            TopicPickerList.ItemRow itemRow = topicPickerList.getCurrentRows().get(position);
            return 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(rowLayoutRes, parent, false);
            return new TopicRowViewHolder(v, clickListener);
        }

        /**
         * Slot j of the holder shows topic j, and slots beyond the row's topic count are set to
         * GONE. Example: a row with two topics shows slots 0 and 1 and hides slots 2 and 3. The
         * TopicInfo is stored as the view tag so that the click listener can find it.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicRowViewHolder rowHolder = (TopicRowViewHolder) holder;

            TopicPickerList.ItemRow row = topicPickerList.getCurrentRows().get(position);
            List<TopicInfo> topics = ((TopicPickerList.TopicRow) row).topics;
            for (int j = 0, size = rowHolder.topicTagViews.size(); j < size; j++) {
                TopicTagView tagView = rowHolder.topicTagViews.get(j);
                if (j < topics.size()) {
                    TopicInfo topic = topics.get(j);
                    addedRemoteIds.add(topic.remoteid);
                    tagView.setTag(topic);
                    tagView.setTopic(topic.title);
                    tagView.setSelected(topic.isSelected);
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return topicPickerList.getCurrentRows().size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
            View spacer = new View(parent.getContext());
            spacer.setLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.onboarding_skip_button_height)));
            return new RecyclerView.ViewHolder(spacer) {};
        }

        /**
         * Toggles the tapped topic's membership in selectedTopicsByRemoteId by remote id. In
         * search mode the same object is also added to or removed from pendingSelected, so
         * restoreOriginalList can move it to the front. The listener receives the live map after
         * the change.
         */
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicInfo topicInfo = (TopicInfo) view.getTag();
                TopicPickerList topicPickerList = TopicPickerCloud.this.topicPickerList;
                boolean isSelected;
                if (topicPickerList.selectedTopicsByRemoteId.containsKey(topicInfo.remoteid)) {
                    // It was previously marked selected, unselect now
                    topicPickerList.selectedTopicsByRemoteId.remove(topicInfo.remoteid).isSelected = false;
                    if (topicPickerList.displayState == TopicPickerList.DisplayState.SEARCH_RESULTS) {
                        topicPickerList.pendingSelected.remove(topicInfo);
                    }
                    isSelected = false;
                } else {
                    topicPickerList.selectedTopicsByRemoteId.put(topicInfo.remoteid, topicInfo);
                    if (topicPickerList.displayState == TopicPickerList.DisplayState.SEARCH_RESULTS) {
                        // Remember topics selected while search results are shown
                        topicPickerList.pendingSelected.add(topicInfo);
                    }
                    isSelected = true;
                }
                topicInfo.isSelected = isSelected;
                if (selectedTopicsListener != null) {
                    selectedTopicsListener.onSelectedTopicsChanged(TopicPickerCloud.this.topicPickerList.selectedTopicsByRemoteId, topicInfo, topicInfo.isSelected);
                }
                // Updates the tapped tag directly instead of rebinding its row.
                view.setSelected(topicInfo.isSelected);
            }
        };
    }

    /**
     * Every tag in the row shares the adapter's click listener; the binder fills topicTagViews
     * with four tags.
     */
    class TopicRowViewHolder extends RecyclerView.ViewHolder {
        List<TopicTagView> topicTagViews;

        public TopicRowViewHolder(View itemView, OnClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            for (TopicTagView topicTagView : topicTagViews) {
                topicTagView.setOnClickListener(clickListener);
                topicTagView.clickable = true;
            }
        }
    }
}
