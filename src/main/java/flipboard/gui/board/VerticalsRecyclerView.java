/*
 * Gives itself a vertical LinearLayoutManager and an inline adapter that reads the verticals list.
 * Rows are plain TextViews made in code. setVerticals replaces the list's contents and redraws
 * every row, and each bind sets a click listener that captures that row's topic.
 */
package flipboard.gui.board;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.TopicInfo;

/**
 * A list of verticals (root topics) or topics, one title a row; a tap on a row hands its topic to the listener.
 */
public class VerticalsRecyclerView extends RecyclerView {

    public interface OnVerticalClickListener {
        void onTopicSelected(TopicInfo topic);
    }

    /**
     * A tap calls this with no null check, so set it before rows can be tapped.
     */
    OnVerticalClickListener onVerticalClickListener;
    /**
     * The adapter reads this list directly. Change it only through setVerticals so the adapter is
     * told.
     */
    final List<TopicInfo> verticals = new ArrayList<>();

    public VerticalsRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Converts 16 dp on every side to px: at density 3.0 that is 48 px.
                int padding = Math.round(16 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                // The row spans the full width, so a tap anywhere across it selects the topic.
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final TopicInfo topic = verticals.get(position);
                ((TextView) holder.itemView).setText(topic.title);
                // The listener is set on every bind because a recycled holder would otherwise keep
                // its earlier topic.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVerticalClickListener.onTopicSelected(topic);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return verticals.size();
            }
        });
    }

    public void setOnVerticalClickListener(OnVerticalClickListener listener) {
        onVerticalClickListener = listener;
    }

    /**
     * The topics are copied into this view's own list, and all rows are redrawn. An empty list
     * leaves no rows.
     */
    public void setVerticals(List<TopicInfo> topics) {
        verticals.clear();
        verticals.addAll(topics);
        getAdapter().notifyDataSetChanged();
    }
}
