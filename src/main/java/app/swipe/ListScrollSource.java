package app.swipe;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

/**
 * Scroll-related access to a list view, on top of {@link ListViewWrapper}.
 */
public interface ListScrollSource extends ListViewWrapper {
    /**
     * @see android.widget.ListView#computeVerticalScrollRange()
     */
    int getScrollRange();

    /**
     * @see android.widget.ListView#computeVerticalScrollExtent()
     */
    int getScrollExtent();

    /**
     * @see android.widget.ListView#computeVerticalScrollOffset()
     */
    int getScrollOffset();

    /**
     * @see android.widget.ListView#pointToPosition(int, int)
     */
    int pointToPosition(int x, int y);

    /**
     * @see android.widget.ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)
     */
    void setOnScrollListener(android.widget.AbsListView.OnScrollListener listener);
}
