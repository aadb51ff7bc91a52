package flipboard.gui.recyclerutil;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to its last item: once per length of the list,
 * so a page that is still loading is not asked for again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int askedAtCount = -1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (count > 0 && count != askedAtCount && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            askedAtCount = count;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
