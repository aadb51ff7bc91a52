/*
 * Lays out a section header as a vertical stack, with a toolbar at the top and a content view
 * resting on a bottom line at the bottom. When overlapping is set, the measured height is the
 * larger of the toolbar and content plus line, so the toolbar draws over the content; otherwise
 * all three heights add up. The bottom line is bound from XML after inflation and the toolbar is
 * added through setToolbar. A nested listener routes metric taps to magazine, follower and
 * favorite screens.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLViewGroup;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.model.Metric;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

import java.util.Arrays;
import java.util.List;

public class SectionHeaderView extends FLViewGroup {
    View bottomLineView;
    View contentView;
    boolean overlapping;
    private FLToolbar toolbar;

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get match-parent width and wrap-content height, with
        // margins.
        return createMarginLayoutParams();
    }

    public SectionHeaderView(Context context) {
        super(context);
    }

    public SectionHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SectionHeaderView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    static MarginLayoutParams createMarginLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding right after inflation sets bottomLineView before the first measure.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All three children are measured against this view's own specs.
        measureChildView(this.toolbar, widthMeasureSpec, heightMeasureSpec);
        measureChildView(this.contentView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(this.bottomLineView, widthMeasureSpec, heightMeasureSpec);
        int height;
        if (this.overlapping) {
            // The toolbar overlaps the content, so only the taller of the two counts
            height = Math.max(getChildHeight(this.toolbar), getChildHeight(this.contentView) + getChildHeight(this.bottomLineView));
        } else {
            height = (getChildHeight(this.toolbar) + getChildHeight(this.contentView)) + getChildHeight(this.bottomLineView);
        }
        // The width is taken from the spec size in every measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = (r - l) - getPaddingRight();
        layoutTop(this.toolbar, getPaddingTop(), left, right, Gravity.CENTER_HORIZONTAL);
        // The bottom edge inside padding in local coordinates; a 200-pixel-high view with 8 bottom
        // padding gives 192.
        int height = (b - t) - getPaddingBottom();
        // The bottom line sits at the bottom, the content directly above it
        int contentBottom = height - layoutBottom(this.bottomLineView, height, left, right, Gravity.CENTER_HORIZONTAL);
        layoutBottom(this.contentView, contentBottom, left, right, Gravity.CENTER_HORIZONTAL);
    }

    public FLToolbar getToolbar() {
        return this.toolbar;
    }

    public void setToolbar(FLToolbar toolbar) {
        // Replacing a toolbar removes the old one first so the header keeps a single toolbar
        // child.
        if (this.toolbar != null) {
            removeView(this.toolbar);
            if (FlipboardManager.instance.debugMode) {
                System.err.println("Section page already had a toolbar. Removing the old one to be correct, but this is inefficient");
            }
        }
        this.toolbar = toolbar;
        // addView without params falls back to generateDefaultLayoutParams.
        addView(toolbar);
    }

    static class MetricClickListener implements MetricBarComponent.OnMetricClickListener {
        final SectionHeaderView headerView;
        final Section section;

        MetricClickListener(SectionHeaderView sectionHeaderView, Section section) {
            this.headerView = sectionHeaderView;
            this.section = section;
        }

        @Override
        public final List<String> getMetricTypes() {
            // The same three type strings are matched in onMetricClick.
            return Arrays.asList(new String[]{"magazineCount", "follower", "favorite"});
        }

        @Override
        public final void onMetricClick(Metric metric) {
            switch (metric.type) {
                case "magazineCount":
                    ActivityUtil.showMagazines(this.headerView.getContext(), this.section, "profile");
                    return;
                case "follower":
                    // Follower and favorite screens need the section's user id; without a section
                    // or user id the tap does nothing.
                    if (this.section != null) {
                        String userId = this.section.tocSection.userid;
                        if (userId != null) {
                            ActivityUtil.showFollowers(this.headerView.getContext(), userId, this.section.getTitle(), metric.raw, "profile");
                            return;
                        }
                    }
                    return;
                case "favorite":
                    if (this.section != null) {
                        String userId = this.section.tocSection.userid;
                        if (userId != null) {
                            ActivityUtil.showFavorites(this.headerView.getContext(), userId, "profile");
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
