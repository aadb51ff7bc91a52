/*
 * Builds a horizontal row of text labels, one for each metric type the listener names, each bound
 * to a new Metric whose tap goes back to that listener. Setting a listener rebuilds the whole row,
 * so the listener decides both which labels show and what a tap does.
 */
package flipboard.gui.section.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import flipboard.app.R;
import flipboard.model.Metric;

/**
 * A profile's figures in a row (its magazines, followers, favourites): one tappable label for each type the
 * listener handles.
 */
public class MetricBarComponent extends LinearLayout {

    public interface OnMetricClickListener {
        /** The metric types shown, in order. */
        List<String> getMetricTypes();

        /**
         * Receives the Metric made for the tapped label, which carries only its type and display
         * name.
         */
        void onMetricClick(Metric metric);
    }

    public MetricBarComponent(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setMetricClickListener(final OnMetricClickListener listener) {
        // Drops the labels of any earlier listener, so calling this again does not stack duplicate
        // labels.
        removeAllViews();
        for (String type : listener.getMetricTypes()) {
            final Metric metric = new Metric();
            metric.type = type;
            // Looks up a string resource named "metric_" plus the type at runtime; getIdentifier
            // returns 0 when there is none, and the label then shows the raw type text.
            int label = getResources().getIdentifier("metric_" + type, "string", getContext().getPackageName());
            metric.displayName = label != 0 ? getResources().getString(label) : type;
            TextView view = new TextView(getContext());
            view.setText(metric.displayName);
            view.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.item_action_card_item_left), 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMetricClick(metric);
                }
            });
            addView(view);
        }
    }
}
