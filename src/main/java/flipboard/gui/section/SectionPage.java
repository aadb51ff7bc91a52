package flipboard.gui.section;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlippableChild;
import flipboard.gui.FLViewGroup;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.BigCaptionItemView;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;

/**
 * One page of a section: a header with the section's title over the page's items, each in its template area. A
 * full-bleed page lets its first item run under the header. The page binds each item view added to it, and tells
 * the views that listen when it becomes, or stops being, the page that shows.
 */
public class SectionPage extends FLViewGroup implements FlippableChild, FLViewIntf {

    public final Group group;
    final Section section;
    public SectionHeaderView headerView;
    /** Hears taps that a page's own controls pass on. */
    public View.OnClickListener clickListener;
    public boolean fullBleed;
    public boolean albumPage;
    public boolean coverPage;
    private final List<SectionViewHolder> itemViews = new ArrayList<>();
    private AtomicInteger itemDisplayedCounter;
    private boolean imagePage;
    private boolean videoPage;
    private boolean sectionTilePage;
    private boolean audioPage;
    private boolean inverted;

    public SectionPage(FlipboardActivity activity, Group group, Section section, String navFrom) {
        super(activity);
        this.group = group;
        this.section = section;
        headerView = (SectionHeaderView) LayoutInflater.from(activity).inflate(R.layout.section_header, this, false);
        FLToolbar toolbar = new FLToolbar(activity);
        toolbar.setTitle(section.getTitle());
        headerView.setToolbar(toolbar);
        if (section.isAuthorSection()) {
            MetricBarComponent metricBar = new MetricBarComponent(activity);
            metricBar.setMetricClickListener(new SectionHeaderView.MetricClickListener(headerView, section));
            headerView.contentView = metricBar;
            headerView.addView(metricBar);
        }
        addView(headerView);
    }

    /** A tap on the header's title. */
    public void setMastheadClickListener(View.OnClickListener listener) {
        headerView.getToolbar().setOnClickListener(listener);
    }

    public void setItemDisplayedCounter(AtomicInteger counter) {
        itemDisplayedCounter = counter;
    }

    /** The page is about to show: its items count as displayed. */
    public void prepareForDisplay() {
        if (itemDisplayedCounter != null) {
            itemDisplayedCounter.addAndGet(itemViews.size());
        }
        refreshStyle();
    }

    public void setIsImagePage(boolean imagePage) {
        this.imagePage = imagePage;
    }

    public void setIsVideoPage(boolean videoPage) {
        this.videoPage = videoPage;
    }

    public void setIsSectionTilePage(boolean sectionTilePage) {
        this.sectionTilePage = sectionTilePage;
    }

    public void setIsAudioPage(boolean audioPage) {
        this.audioPage = audioPage;
    }

    /**
     * Pages of pictures and players are dark, with light (inverted) items on them; others are light. Returns
     * whether the page is inverted.
     */
    public boolean applyStyle(boolean hardwareAccelerated) {
        setLayerType(hardwareAccelerated ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
        inverted = imagePage || videoPage || audioPage;
        refreshStyle();
        return inverted;
    }

    /** Paints the page for its style; a cover or full-bleed page shows its items without a header line. */
    public void refreshStyle() {
        setBackgroundColor(inverted ? Color.BLACK : getResources().getColor(sectionTilePage ? R.color.section_tile_page : R.color.white));
        headerView.bottomLineView.setVisibility(fullBleed || coverPage ? INVISIBLE : VISIBLE);
    }

    /** The section's screen was opened from another app: the page looks the same. */
    public void setIsOpenedFromThirdParty(boolean openedFromThirdParty) {
    }

    /** The reader's settings that the page shows: the page's style follows them. */
    public void applySettings(SharedPreferences settings) {
        refreshStyle();
    }

    /** The scrubber under the pages: the section's screen, not the page, tells it which page shows. */
    public void setScrubber(SectionScrubber scrubber) {
    }

    /** The section's first page: its title as the section's masthead. */
    public void showPrimaryHeader() {
        headerView.getToolbar().setTitleTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Headline);
    }

    /** The section's first page, in the plain header of the app's own feeds. */
    public void showSecondaryHeader() {
        headerView.getToolbar().setTitleTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Title);
    }

    /** Shows the items again, as they are now. */
    public void refresh() {
        for (SectionViewHolder holder : itemViews) {
            holder.setItem(section, holder.getItem());
        }
    }

    /** Tells the page's audio items what the audio of the item that plays does. */
    public void setAudioState(FLAudioManager.AudioState state, FeedItem playing) {
        for (SectionViewHolder holder : itemViews) {
            if (holder instanceof AudioView) {
                ((AudioView) holder).setAudioState(state, playing);
            }
        }
    }

    public void setHeaderBackground(int color) {
        headerView.setBackgroundColor(color);
    }

    /**
     * Adds and binds the page's next item view: its item is the one its view is tagged with, else the group's
     * item at its place. An item with a caption shows under the caption.
     */
    public void addItemView(SectionViewHolder holder) {
        Object tag = holder.getView().getTag();
        FeedItem item = tag instanceof FeedItem ? (FeedItem) tag : group.items.get(itemViews.size());
        holder.getView().setTag(item);
        holder.setItem(section, item);
        if (item.captionItem != null) {
            BigCaptionItemView caption = (BigCaptionItemView) LayoutInflater.from(getContext()).inflate(R.layout.big_caption_item_view, this, false);
            caption.setChildView(holder);
            caption.setItem(section, item);
            caption.setTag(item);
            holder = caption;
        }
        itemViews.add(holder);
        addView(holder.getView(), getChildCount() - 1);
    }

    /** Tells the item views that listen whether their page shows. */
    @Override
    public void onPageChanged(boolean current, int offset) {
        for (SectionViewHolder holder : itemViews) {
            if (holder instanceof FLViewIntf) {
                ((FLViewIntf) holder).onPageChanged(current, offset);
            }
        }
    }

    private boolean isPortrait() {
        return getMeasuredHeight() >= getMeasuredWidth();
    }

    private int itemsTop() {
        return fullBleed ? 0 : getHeightWithMargins(headerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChildView(headerView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int itemsHeight = height - itemsTop();
        List<SectionPageTemplate.Area> areas = group.template.getAreas(isPortrait());
        for (int i = 0; i < itemViews.size() && i < areas.size(); i++) {
            SectionPageTemplate.Area area = areas.get(i);
            itemViews.get(i).getView().measure(
                    MeasureSpec.makeMeasureSpec((int) (area.getWidth(isPortrait()) * width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (area.getHeight(isPortrait()) * itemsHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutTop(headerView, 0, 0, r - l, 0);
        int top = itemsTop();
        int itemsHeight = b - t - top;
        List<SectionPageTemplate.Area> areas = group.template.getAreas(isPortrait());
        for (int i = 0; i < itemViews.size() && i < areas.size(); i++) {
            SectionPageTemplate.Area area = areas.get(i);
            View view = itemViews.get(i).getView();
            int x = (int) (area.getX(isPortrait()) * (r - l));
            int y = top + (int) (area.getY(isPortrait()) * itemsHeight);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }
}
