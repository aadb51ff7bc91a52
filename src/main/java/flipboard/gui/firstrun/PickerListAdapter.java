package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import flipboard.app.R;
import flipboard.model.FirstRunSection;
import flipboard.model.TopicInfo;

/**
 * The category picker's list, as its PickerList holds it: a header, then rows of the topics a first launch
 * offers. A tap on a topic chooses it, or takes the choice back; preselected topics start chosen.
 */
public class PickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final PickerList pickerList;
    /** The remote ids of the chosen topics, in the order they were chosen. */
    public final Set<String> chosenIds = new LinkedHashSet<>();
    private final Runnable onChosenChanged;

    /** width: the width the rows have; onChosenChanged runs after each tap. */
    public PickerListAdapter(int width, List<FirstRunSection> sections, Runnable onChosenChanged) {
        this.onChosenChanged = onChosenChanged;
        pickerList = new PickerList(this, width, PickerList.TopMagazineRowDisplay.HIDDEN);
        for (FirstRunSection section : sections) {
            TopicInfo topic = new TopicInfo();
            topic.remoteid = section.remoteid;
            topic.title = section.title;
            topic.feedType = "topic";
            topic.isSelected = section.preselected;
            if (section.preselected) {
                chosenIds.add(section.remoteid);
            }
            pickerList.topicsById.put(topic.remoteid, topic);
            pickerList.remainingTopics.add(topic);
        }
        pickerList.addHeaderRow();
        pickerList.refillPreselection();
    }

    @Override
    public int getItemViewType(int position) {
        return pickerList.getVisibleRows().get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row;
        // View type 2: a HeaderRow; the others here are TopicRows (no magazine row is added).
        if (viewType == 2) {
            row = inflater.inflate(R.layout.picker_header, parent, false);
        } else {
            row = inflater.inflate(R.layout.picker_title, parent, false);
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickerList.ItemRow row = pickerList.getVisibleRows().get(position);
        if (!(row instanceof PickerList.TopicRow)) {
            return;
        }
        ViewGroup container = (ViewGroup) holder.itemView;
        container.removeAllViews();
        for (final TopicInfo topic : ((PickerList.TopicRow) row).topics) {
            TextView tag = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.picker_item, container, false);
            tag.setText(topic.title);
            tag.setSelected(topic.isSelected);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topic.isSelected = !topic.isSelected;
                    if (topic.isSelected) {
                        chosenIds.add(topic.remoteid);
                    } else {
                        chosenIds.remove(topic.remoteid);
                    }
                    view.setSelected(topic.isSelected);
                    onChosenChanged.run();
                }
            });
            container.addView(tag);
        }
    }

    @Override
    public int getItemCount() {
        return pickerList.getVisibleRows().size();
    }
}
