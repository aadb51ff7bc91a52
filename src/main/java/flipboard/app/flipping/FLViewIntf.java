package flipboard.app.flipping;

/**
 * A view on a page that wants to know when its page becomes, or stops being, the one showing.
 */
public interface FLViewIntf {

    /**
     * offset is the page's distance from the page showing (0: this page shows, -1: the one
     * before, 1: the one after); current is offset == 0.
     */
    void onPageChanged(boolean current, int offset);
}
