package flipboard.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

/**
 * A topic shown as a tag. A selected tag is filled; an unselected one is outlined.
 */
public class TopicTagView extends TextView {
    private static final int TAG_COLOR = 0xff1565c0;
    private static final int TEXT_COLOR = 0xff222222;

    /** Set by a host that handles the tag's taps itself. */
    public boolean clickable;

    public TopicTagView(Context context) {
        super(context);
        init();
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** A layout that gives the tag its own background keeps it, with its own colours. */
    private void init() {
        if (getBackground() != null) {
            return;
        }
        int stroke = Math.round(getResources().getDisplayMetrics().density);
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(TAG_COLOR);
        selected.setCornerRadius(4 * stroke);
        GradientDrawable normal = new GradientDrawable();
        normal.setStroke(stroke, TAG_COLOR);
        normal.setCornerRadius(4 * stroke);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, selected);
        background.addState(new int[0], normal);
        setBackground(background);
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xffffffff, TEXT_COLOR}));
        setPadding(8 * stroke, 4 * stroke, 8 * stroke, 4 * stroke);
    }

    public void setTopic(String title) {
        setText(title);
    }

    /** The item's topic; a tap opens the topic's section, unless the host handles taps itself. */
    public void setItem(Section section, FeedItem item, final FeedSectionLink topic) {
        setTopic(topic.title);
        setOnClickListener(clickable ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openSection(getContext(), topic, "topic_tag");
            }
        });
    }
}
