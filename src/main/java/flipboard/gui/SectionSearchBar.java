package flipboard.gui;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.List;

import flipboard.model.SearchResultCategory;
import flipboard.service.FlapClient;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;
import rx.Subscription;

/**
 * A search field over the server's sections. Each change of the text starts a search (and drops the one
 * running); its observer hears the sections found, by kind, and the end of the search, on the search's thread.
 * Clearing the text asks the observer to show again what it showed before searching.
 */
public class SectionSearchBar extends EditText {

    public interface SearchResultObserver {
        void onSearchResults(List<SearchResultCategory> categories, long elapsedTime);

        void onSearchFinished(long searchId);

        void resetVerticals();
    }

    /** What the search is for, such as "vertical"; the log tells the searches apart by it. */
    String queryType;
    SearchResultObserver searchResultObserver;
    private long searchId;
    private Subscription search;

    public SectionSearchBar(Context context) {
        super(context);
        init();
    }

    public SectionSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new FLTextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setSearchResultObserver(SearchResultObserver observer) {
        searchResultObserver = observer;
    }

    void search(String query) {
        if (search != null) {
            search.unsubscribe();
        }
        if (query.isEmpty()) {
            searchResultObserver.resetVerticals();
            return;
        }
        Log.main.debug("%s search: %s", queryType, query);
        final long id = ++searchId;
        final long start = SystemClock.elapsedRealtime();
        search = FlapClient.searchSections(query, null).cast(SearchResultCategory.class).toList()
                .subscribe(new ObserverAdapter<List<SearchResultCategory>>() {
                    @Override
                    public void onNext(List<SearchResultCategory> categories) {
                        searchResultObserver.onSearchResults(categories, SystemClock.elapsedRealtime() - start);
                    }

                    @Override
                    public void onCompleted() {
                        searchResultObserver.onSearchFinished(id);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.main.warning("search failed: %s", e);
                        searchResultObserver.onSearchFinished(id);
                    }
                });
    }
}
