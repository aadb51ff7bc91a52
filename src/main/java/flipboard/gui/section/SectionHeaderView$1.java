package flipboard.gui.section;

import flipboard.gui.section.component.MetricBarComponent;
import flipboard.model.Metric;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Handles taps on the header's metric bar for a section's profile.
 */
class SectionHeaderView$1 implements MetricBarComponent.OnMetricClickListener {
    final SectionHeaderView headerView;
    final Section section;

    SectionHeaderView$1(SectionHeaderView sectionHeaderView, Section section) {
        this.headerView = sectionHeaderView;
        this.section = section;
    }

    @Override
    public final List<String> getMetricTypes() {
        // The metric types handled here; onMetricClick switches on these same strings.
        return Arrays.asList(new String[]{"magazineCount", "follower", "favorite"});
    }

    @Override
    public final void onMetricClick(Metric metric) {
        switch (metric.type) {
            case "magazineCount":
                ActivityUtil.showMagazines(this.headerView.getContext(), this.section, "profile");
                return;
            case "follower":
                // Followers and favorites both need a section with a user id. Without one, the tap
                // is ignored.
                if (this.section != null) {
                    String str = this.section.tocSection.userid;
                    if (str != null) {
                        // The raw metric value and the section title are passed along with the
                        // user id.
                        ActivityUtil.showFollowers(this.headerView.getContext(), str, this.section.getTitle(), metric.raw, "profile");
                        return;
                    }
                }
                return;
            case "favorite":
                if (this.section != null) {
                    String str3 = this.section.tocSection.userid;
                    if (str3 != null) {
                        ActivityUtil.showFavorites(this.headerView.getContext(), str3, "profile");
                        return;
                    }
                    return;
                }
                return;
            // Unknown metric types are ignored.
            default:
                return;
        }
    }
}
