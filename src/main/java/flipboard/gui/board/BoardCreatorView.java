/*
 * A two-page screen for building a board, switched with a ViewFlipper. Page 0 lists verticals,
 * either the defaults from a bundled JSON asset or live search results. Picking one stores it as
 * selectedTopic, runs a section search for its title, converts the hits into TopicInfo objects
 * and, on the main thread, shows them in the related-topics cloud and flips to page 1. The bottom
 * bar slides in while at least one related topic is selected and slides out when none are; tapping
 * it creates the board. Back on page 1 returns to page 0 and hides the bar.
 */
package flipboard.gui.board;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.SectionSearchBar;
import flipboard.model.BoardsResponse;
import flipboard.model.DefaultVerticals;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.SectionSearchResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.ObserverAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.operators.OperatorToObservableList;

public class BoardCreatorView extends FrameLayout implements FlipboardActivity.OnBackPressedListener, SectionSearchBar.SearchResultObserver,
        TopicPickerCloud.OnSelectedTopicsChangedListener, VerticalsRecyclerView.OnVerticalClickListener {
    ViewFlipper viewFlipper;
    SectionSearchBar sectionSearchBar;

    VerticalsRecyclerView verticalsRecyclerView;

    TextView titleTextView;
    TopicPickerCloud relatedTopicsCloud;

    View bottomBar;
    /**
     * Pixel height read from a dimension resource during binding, used as the translation that
     * hides the bottom bar.
     */
    int bottomBarHeight;

    /**
     * Loaded once in initView and reused by resetVerticals whenever the search is cleared.
     */
    List<TopicInfo> defaultVerticals;
    /**
     * Primary topic for the board. It stays null until a vertical is clicked, and the create-board
     * click reads it.
     */
    TopicInfo selectedTopic;

    OnCreateBoardListener createBoardListener;

    public BoardCreatorView(Context context) {
        super(context);
        initView(context);
    }

    public BoardCreatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BoardCreatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors funnel here. Binding must come after inflation because the binder
     * looks up children inside this view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.board_creator_view, this);
        ButterKnife.bind(this);

        // Read synchronously on the calling thread while the view is being constructed.
        defaultVerticals = FlipboardManager.loadJsonAsset(FlipboardManager.instance.appContext, "default_verticals.json", DefaultVerticals.class).verticals;
        verticalsRecyclerView.setOnVerticalClickListener(this);
        verticalsRecyclerView.setVerticals(defaultVerticals);

        // Forces typed search text to upper case.
        sectionSearchBar.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        sectionSearchBar.setQueryType("vertical");
        sectionSearchBar.setSearchResultObserver(this);
        relatedTopicsCloud.setOnSelectedTopicsChangedListener(this);

        // Only left padding is applied; the other three sides are set to zero.
        setPadding(getResources().getDimensionPixelSize(R.dimen.board_creator_view_padding_left), 0, 0, 0);
    }

    /**
     * Hides the keyboard first, since the search bar may still hold focus when a vertical is
     * tapped.
     */
    @Override
    public final void onTopicSelected(TopicInfo topic) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(getWindowToken(), 0);

        selectedTopic = topic;
        String title = topic.title;
        titleTextView.setText(title);

        // The response is flattened into single items and then gathered back into one list, so all
        // hits are converted in a single map step and onNext receives that whole list once.
        FlapClient.searchSections(title, "topic")
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object callResult) {
                        SectionSearchResponse response = (SectionSearchResponse) callResult;
                        return Observable.from(response.searchResultItems);
                    }
                })
                .lift(OperatorToObservableList.instance())
                .map(new Func1() {
                    @Override
                    public Object call(Object callResult) {
                        List<SearchResultItem> searchResultItems = (List<SearchResultItem>) callResult;
                        // Every hit becomes a TopicInfo with feedType "topic", keeping the hit's
                        // remote id and title.
                        List<TopicInfo> remoteTopics = new ArrayList<>();
                        for (SearchResultItem item : searchResultItems) {
                            TopicInfo topicInfo = new TopicInfo();
                            topicInfo.feedType = "topic";
                            topicInfo.remoteid = (String) item.remoteid;
                            topicInfo.title = item.title;
                            remoteTopics.add(topicInfo);
                        }
                        return remoteTopics;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter() {
                    @Override
                    public void onNext(Object callResult) {
                        List<TopicInfo> remoteTopics = (List<TopicInfo>) callResult;
                        // This view's current width is passed so the cloud can decide how many
                        // tags fit in each row. At width 0 every title counts as too wide, so the
                        // cloud shows nothing.
                        relatedTopicsCloud.showTopics(remoteTopics, getWidth());
                        // Child 1 is the related-topics page; child 0 is the verticals list.
                        viewFlipper.setDisplayedChild(1);
                    }
                });

        ((FlipboardActivity) getContext()).addOnBackPressedListener(this);
    }

    /**
     * Back-press registration follows window attachment. The context must be the activity type
     * that accepts back-press listeners, or the cast throws.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((FlipboardActivity) getContext()).addOnBackPressedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((FlipboardActivity) getContext()).removeOnBackPressedListener(this);
    }

    @Override
    public final void onSearchResults(List<SearchResultCategory> categories, long elapsedTime) {
        final List<TopicInfo> topics = new ArrayList<>();
        for (SearchResultCategory category : categories) {
            if (category.category.equalsIgnoreCase("topic")) {
                for (SearchResultItem item : category.searchResultItems) {
                    TopicInfo info = new TopicInfo();
                    info.feedType = "topic";
                    info.remoteid = (String) item.remoteid;
                    info.title = item.title;
                    topics.add(info);
                }
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                verticalsRecyclerView.setVerticals(topics);
            }
        });
    }

    @Override
    public final void onSearchFinished(long searchId) {

    }

    /**
     * Restores the bundled list that was loaded in initView.
     */
    @Override
    public final void resetVerticals() {
        verticalsRecyclerView.setVerticals(defaultVerticals);
    }

    /**
     * Only whether the map is empty matters; the changed topic and its flag are ignored, which is
     * why onBackPressed can pass null. When showing, the bar becomes VISIBLE as the animation
     * starts; when hiding, it becomes GONE only at the end, so it stays visible while sliding down
     * by bottomBarHeight.
     */
    @Override
    public final void onSelectedTopicsChanged(final Map<String, TopicInfo> selectedTopics, TopicInfo topic, boolean isSelected) {
        if (!selectedTopics.isEmpty()) {
            bottomBar
                    .animate()
                    .translationY(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            bottomBar.setVisibility(VISIBLE);
                        }
                    });
        } else {
            bottomBar
                    .animate()
                    .translationY(bottomBarHeight)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            bottomBar.setVisibility(GONE);
                        }
                    });
        }
    }

    /**
     * Notified once createBoard returns a non-null response.
     */
    public interface OnCreateBoardListener {
        void onBoardCreated();
    }

    public void setOnCreateBoardListener(OnCreateBoardListener listener) {
        this.createBoardListener = listener;
    }

    /**
     * Consumes back only on the related-topics page: it flips to page 0 and hides the bar by
     * reporting an empty selection. On page 0 it returns false, so the activity handles back
     * itself.
     */
    @Override
    public final boolean onBackPressed() {
        boolean result = false;
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
            onSelectedTopicsChanged(Collections.<String, TopicInfo>emptyMap(), null, false);
            result = true;
        }
        return result;
    }

    /**
     * Receives the createBoard result on the main thread after the bottom-bar click.
     */
    static class CreateBoardObserver extends ObserverAdapter {
        final BoardCreatorView boardCreatorView;
        final Map selectedTopics;

        CreateBoardObserver(BoardCreatorView target, Map selectedTopics)
        {
            super();
            boardCreatorView = target;
            this.selectedTopics = selectedTopics;
        }

        @Override
        public void onNext(Object callResult)
        {
            BoardsResponse response = (BoardsResponse)callResult;
            // Nothing happens when the response is null or when no listener has been registered.
            if ((response != null) && (boardCreatorView.createBoardListener != null)) {
                boardCreatorView.createBoardListener.onBoardCreated();
            }
        }

        @Override
        public void onError(Throwable e)
        {
            // On error the failure is only logged, and onBoardCreated is not called.
            e.printStackTrace();
        }
    }
}
