package flipboard.gui.section;

import android.view.Gravity;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

/**
 * The page a section shows while its items load: its header over a loading text. Once loading ended with nothing
 * to show, the text says so; a section from a partner shows the partner's banner.
 */
public class LoadingPage extends SectionPage {

    private final TextView loadingView;

    public LoadingPage(FlipboardActivity activity, flipboard.service.Section section, String navFrom) {
        super(activity, Group.loading(), section, navFrom);
        loadingView = new TextView(activity);
        loadingView.setText(R.string.section_loading);
        loadingView.setGravity(Gravity.CENTER);
        addView(loadingView);
    }

    public void setLoading(boolean loading) {
        loadingView.setText(loading ? R.string.section_loading : R.string.section_empty);
    }

    /** Tells that a partner provides the section. */
    public void showPartnerBanner() {
        loadingView.setText(getResources().getString(R.string.section_partner_banner, section.getTitle()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildView(loadingView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() / 2, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutTop(loadingView, (b - t) / 4, 0, r - l, Gravity.CENTER_HORIZONTAL);
    }
}
