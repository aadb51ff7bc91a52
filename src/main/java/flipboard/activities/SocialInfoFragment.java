/*
 * Lists the people who liked an item, or the magazines it was shared into, and pages in more
 * entries as the user scrolls. onCreateView resolves the section and item from its arguments,
 * picks an adapter and layout manager by type, and observes the item's primary item. Scrolling
 * near the end requests the next page using the adapter's page key. onCommentaryChanged appends
 * entries past the previous count and updates or clears that key; a null key stops loading.
 * onDestroyView removes the observer.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FixedGridLayoutManager;
import flipboard.gui.FixedLinearLayoutManager;
import flipboard.gui.GridDividerItemDecoration;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.recyclerutil.EndlessRecyclerOnScrollListener;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.operators.OperatorSkip;
import rx.internal.operators.OperatorToObservableList;
import rx.schedulers.Schedulers;

/**
 * Shows a listing of the social actions on an item: likes and shares.
 */
public final class SocialInfoFragment extends FlipboardFragment implements FeedItem.CommentaryChangedObserver {
    /**
     * These are the only type strings that newInstance and onCreateView accept; any other type
     * throws.
     */
    public static final List<String> SUPPORTED_TYPES = JavaUtil.listOf("likes", "shares");
    /**
     * Packs the three arguments that onCreateView reads. An unsupported type fails here with
     * IllegalArgumentException before any fragment is created. sid and itemIdString may be null,
     * but the fragment then finishes its activity when its view is created.
     */
    public static SocialInfoFragment newInstance(String type, String sid, String itemIdString) {
        if (!SUPPORTED_TYPES.contains(type)) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        Bundle bundle = new Bundle(2);
        bundle.putString("sid", sid);
        bundle.putString("item_id_string", itemIdString);
        bundle.putString("type", type);
        SocialInfoFragment fragment = new SocialInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an intent for GenericFragmentActivity with the same type, sid and item_id_string keys
     * that newInstance uses. The section id comes from the section's table-of-contents entry, and
     * the type is not checked here.
     */
    public static Intent createIntent(Context context, String type, Section section, FeedItem item) {
        String sectionId = section.tocSection.remoteid;
        String itemId = item.getIdString();
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 19);
        intent.putExtra("type", type);
        intent.putExtra("sid", sectionId);
        intent.putExtra("item_id_string", itemId);
        return intent;
    }

    @BindView(R.id.toolbar)         FLToolbar toolbar;
    @BindView(R.id.refresh_layout)  SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recycler)        RecyclerView recyclerView;

    Section section;
    FeedItem item;
    String type;
    SocialAdapter adapter;
    /**
     * The pixel gap between grid cells, set by the view binder and used both for the item
     * decoration and for cell width.
     */
    int dividerSpacing;
    /**
     * Set only for shares, to 3 on small screens and 4 otherwise. It stays 0 for likes, which
     * never create a MagazineHolder.
     */
    int columnCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itemize_social_fragment, container, false);
        ButterKnife.bind(this, rootView);
        Bundle args = getArguments();
        type = args.getString("type");
        String sectionId = args.getString("sid");
        // A section the user does not already hold is created and registered as temporary, so the
        // item can still be looked up in it.
        if (sectionId != null) {
            section = FlipboardManager.instance.user.findSection(sectionId);
            if (section == null) {
                section = new Section(sectionId, null, "flipboard", null, false);
                FlipboardManager.instance.user.addTempSection(section);
            }
        }
        String itemId = args.getString("item_id_string");
        if (itemId != null && section != null) {
            item = section.findItemById(itemId);
            // Activity wrappers are unwrapped so that the observer and the adapters work on the
            // underlying item.
            item = ItemUtil.unwrapActivityItem(item);
        }

        // If any of the three is missing, the screen ends and no adapter, observer or scroll
        // listener is set up for this view.
        if (JavaUtil.anyNull(item, section, type)) {
            // Missing some objects
            getActivity().finish();
            return rootView;
        }
        // The observer is registered on the primary item, the same item whose commentary both
        // adapters read.
        item.getPrimaryItem().addObserver(this);

        LinearLayoutManager manager;
        switch (type) {
            case "likes":
                adapter = new LikesAdapter(inflater, item.getPrimaryItem());
                toolbar.setTitle(R.string.likes_section_title);
                if (FlipboardApplication.instance.isSmallScreen()) {
                    manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                } else {
                    manager = new FixedLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                }
                break;
            case "shares":
                adapter = new MagazinesAdapter(inflater, item.getPrimaryItem());
                toolbar.setTitle(R.string.magazine_metering_prompt_notsure_continue);
                if (FlipboardApplication.instance.isSmallScreen()) {
                    columnCount = 3;
                    manager = new GridLayoutManager(getContext(), columnCount);
                } else {
                    columnCount = 4;
                    manager = new FixedGridLayoutManager(getContext(), columnCount);
                }
                // Uses the same dividerSpacing and columnCount that MagazineHolder subtracts when
                // it sizes each cell.
                recyclerView.addItemDecoration(new GridDividerItemDecoration(dividerSpacing, columnCount));
                break;
            default:
                throw new RuntimeException("Unsupported type");
        }
        // The starting page key comes from the commentary already present. Without commentary the
        // key is null, so the scroll listener never requests a page.
        if (item.getPrimaryItem().commentary != null) {
            adapter.setPageKey(item.getPrimaryItem().commentary.getPageKeyForType(type));
        } else {
            adapter.setPageKey(null);
        }

        refreshLayout.setColorSchemeResources(R.color.brand_red);
        // Kept disabled so it acts only as a progress spinner while a page loads, never as
        // pull-to-refresh.
        refreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(manager);
        EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore() {
                // Both checks gate the request: missing commentary or a null page key means there
                // is nothing more to fetch.
                if (item.getPrimaryItem().commentary != null && adapter.getPageKey() != null) {
                    refreshLayout.setEnabled(true);
                    refreshLayout.setRefreshing(true);
                    // Fetches on an IO thread and returns to the main thread to update the
                    // spinner, with the subscription bound to the fragment. The response is
                    // ignored here; the adapter gains entries only in onCommentaryChanged.
                    FlapClient.getSocialPage(type, adapter.getPageKey(), false, item)
                            .subscribeOn(Schedulers.io())    // The load from the network
                            .observeOn(AndroidSchedulers.mainThread())   // The update of the view
                            .doAfterTerminate(new Action0() {
                                @Override
                                public void call() {
                                    refreshLayout.setEnabled(false);
                                    refreshLayout.setRefreshing(false);
                                }
                            })
                            .compose(BindTransformer.bind(SocialInfoFragment.this))
                            .subscribe(new ObserverAdapter());     // Empty Observer, meaning that the Observable just happens. We don't actually use the result.
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Setting the adapter in a posted runnable means view holders are created on a later
        // main-thread pass rather than inside onCreateView. This matters because MagazineHolder
        // reads recyclerView.getWidth() when it is built.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
        return rootView;
    }

    @Override
    public void onCommentaryChanged(final FeedItem item, int previousCommentaryCount) {
        if (item.commentary != null) {
            Observable.from(item.commentary.commentary)
                    .subscribeOn(Schedulers.io())
                    .lift(new OperatorSkip<Commentary>(previousCommentaryCount))
                    .lift(OperatorToObservableList.<Commentary>instance())
                    .observeOn(AndroidSchedulers.mainThread())   // The update of the view
                    .compose(BindTransformer.<List<Commentary>>bind(SocialInfoFragment.this))
                    .subscribe(new Action1<List<Commentary>>() {
                        @Override
                        public void call(List<Commentary> moreCommentary) {
                            // An empty batch clears the page key so the scroll listener stops
                            // requesting pages, while a non-empty batch takes the next key for
                            // this type.
                            if (!moreCommentary.isEmpty()) {
                                adapter.addCommentary(moreCommentary);
                                adapter.notifyDataSetChanged();
                                adapter.setPageKey(item.commentary.getPageKeyForType(type));
                            } else {
                                adapter.setPageKey(null);
                            }
                        }
                    });
        } else {
            // Without commentary there is no further page.
            adapter.setPageKey(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Must take the same primary item that onCreateView registered the observer on; none without an item.
        if (item != null) {
            item.getPrimaryItem().removeObserver(this);
        }
        super.onDestroyView();
    }

    /**
     * The common base for both lists holds the filtered entries and the page key for the next
     * request. Item ids are simply positions, and getItemCount returns the filtered count, not the
     * raw commentary count.
     */
    private static abstract class SocialAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected final List<T> items = new ArrayList<>();
        protected final LayoutInflater inflater;
        protected String pageKey;

        public SocialAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            setHasStableIds(true);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final String getPageKey() {
            return pageKey;
        }

        public final void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        /** Adds what the list shows of these entries. */
        abstract void addCommentary(List<Commentary> commentaryList);
    }

    private static class LikesAdapter extends SocialAdapter<Commentary, LikesHolder> {

        public LikesAdapter(LayoutInflater inflater, FeedItem item) {
            super(inflater);
            if (item.commentary != null && item.commentary.commentary != null) {
                addCommentary(item.commentary.commentary);
            }
        }

        @Override
        final void addCommentary(List<Commentary> commentaryList) {
            // Entries of any type other than like are dropped, so this list can be shorter than
            // the commentary list.
            for (Commentary commentary : commentaryList) {
                // Filter the list a little bit
                commentary = "like".equals(commentary.type) ? commentary : null;
                if (commentary != null) {
                    items.add(commentary);
                }
            }
        }

        @Override
        public final LikesHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.itemize_social_like_card, parent, false);
            return new LikesHolder(view);
        }

        @Override
        public final void onBindViewHolder(LikesHolder holder, int position) {
            Commentary commentary = items.get(position);
            holder.authorName.setText(commentary.authorDisplayName);
            Load.with(holder.avatar.getContext())
                    .circleCrop()
                    .placeholder(holder.placeholder)
                    .load(commentary.resolveAuthorImage())
                    .into(holder.avatar);
            // Stored on the holder because the container's click listener reads it at click time.
            holder.sectionLink = commentary.findAuthorSectionLink();
            holder.container.setBackgroundResource(R.drawable.item_page_sections_background);
            // The row is clickable only when navigation is enabled and the author has a section
            // link with a remote id.
            holder.container.setClickable(!FlipboardManager.isNavigationDisabled() && holder.sectionLink != null && holder.sectionLink.remoteid != null);
        }
    }

    /**
     * The view binder also fills the fields that carry no BindView annotation: container,
     * placeholder and avatarSize.
     */
    protected static class LikesHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)      FLMediaView avatar;
        @BindView(R.id.name)        FLTextView authorName;
                    FeedSectionLink sectionLink;
        @BindView(R.id.bottom_text) FLTextView bottomText;
                    View container;
                    Drawable placeholder;
                    int avatarSize;

        public LikesHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The bottom text is hidden, and the avatar is made visible and square at avatarSize,
            // which binding has already loaded.
            bottomText.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
            layoutParams.width = layoutParams.height = avatarSize;
            avatar.setVisibility(View.VISIBLE);
        }
    }

    private class MagazinesAdapter extends SocialAdapter<FeedSectionLink, MagazineHolder> {

        public MagazinesAdapter(LayoutInflater inflater, FeedItem item) {
            super(inflater);
            if (item.commentary != null && item.commentary.commentary != null) {
                addCommentary(item.commentary.commentary);
            }
        }

        /**
         * Each share adds at most one entry: its first magazine link, labelled with the sharer's
         * display name. A share without a magazine link, or commentary of any other type, adds
         * nothing.
         */
        @Override
        final void addCommentary(List<Commentary> commentaryList) {
            for (Commentary commentary: commentaryList) {
                FeedSectionLink sectionLink = null;
                if ("share".equals(commentary.type) && commentary.sectionLinks != null) {
                    for (FeedSectionLink sectionLink2 : commentary.sectionLinks) {
                        if (sectionLink2.isMagazine()) {
                            sectionLink = sectionLink2.copy();
                            sectionLink.username = commentary.authorDisplayName;
                            break;
                        }
                    }
                }
                if (sectionLink != null) {
                    items.add(sectionLink);
                }
            }
        }

        @Override
        public final MagazineHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.itemize_fluid_usage_card, parent, false);
            return new MagazineHolder(view);
        }

        @Override
        public final void onBindViewHolder(MagazineHolder holder, int position) {
            FeedSectionLink sectionLink = items.get(position);
            holder.sectionLink = sectionLink;
            Load.with(holder.coverImage.getContext())
                    .placeholderColor(R.color.placeholder_grid_cover)
                    .load(sectionLink.image)
                    .into(holder.coverImage);
            holder.title.setText(sectionLink.title);
            // The cell opens its magazine only when navigation is enabled and the link has a
            // remote id; otherwise the overlay takes neither focus nor clicks.
            if (FlipboardManager.isNavigationDisabled() || sectionLink.remoteid == null) {
                holder.overlay.setFocusable(false);
                holder.overlay.setClickable(false);
            } else {
                holder.overlay.setFocusable(true);
                holder.overlay.setClickable(true);
                holder.overlay.setOnClickListener(holder);
            }
        }
    }

    /**
     * This class is not static because it reads the fragment's columnCount, dividerSpacing and
     * recyclerView to size each cell.
     */
    protected class MagazineHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.cover)
        FLMediaView coverImage;
        @BindView(R.id.magazine_title)
        FLTextView title;

        FeedSectionLink sectionLink;
        FrameLayout overlay;

        public MagazineHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // For example, with a 1000 px list, 4 columns and 10 px spacing, the gutter is 30 and
            // the content 970. Each cell is then 242 px wide and 302 px tall, since 242 / 0.8 is
            // truncated.
            int gutter = (columnCount - 1) * dividerSpacing;
            int contentWidth = recyclerView.getWidth() - gutter;
            int itemWidth = contentWidth / columnCount;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, (int) (itemWidth / 0.8F)));
            // The overlay fills the cell and draws the grid foreground over the cover and title,
            // and it, not the item view, receives the clicks. The cast requires the card layout's
            // root to be a RelativeLayout.
            overlay = new FrameLayout(itemView.getContext());
            overlay.setForeground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.section_grid_cell_foreground));
            ((RelativeLayout) itemView).addView(overlay, new RelativeLayout.LayoutParams(-1, -1));
        }

        @Override
        public void onClick(View view) {
            // Opens whichever link onBindViewHolder last stored, so a recycled holder opens its
            // current cell's magazine.
            ActivityUtil.openSection(view.getContext(), sectionLink, "social_card");
        }
    }
}
