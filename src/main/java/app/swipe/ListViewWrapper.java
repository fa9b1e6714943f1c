/*
 * Adapts a DynamicListView to ListScrollSource so scroll and position queries can be made through
 * an interface. Beyond the single view reference the wrapper keeps no state, so every answer
 * reflects the view at call time.
 */
package app.swipe;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Delegates every call to the wrapped {@link DynamicListView}.
 */
public class ListViewWrapper implements ListScrollSource {

    /**
     * Assigned once in the constructor without a null check; every method reads through it.
     */
    private final DynamicListView listView;

    public ListViewWrapper(DynamicListView listView) {
        this.listView = listView;
    }

    @Override
    public int getChildCount() {
        return listView.getChildCount();
    }

    /**
     * Android's smoothScrollBy takes distance in pixels, then duration in milliseconds.
     */
    @Override
    public void smoothScrollBy(int distance, int duration) {
        listView.smoothScrollBy(distance, duration);
    }

    @Override
    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public int getScrollRange() {
        // Range, extent and offset share the view's own scroll units, so they are meant to be
        // compared with one another rather than with pixels.
        return listView.computeVerticalScrollRange();
    }

    @Override
    public int getScrollExtent() {
        return listView.computeVerticalScrollExtent();
    }

    @Override
    public int getScrollOffset() {
        return listView.computeVerticalScrollOffset();
    }

    @Override
    public android.view.View getChildAt(int i) {
        // The index counts currently attached children, not adapter items; add
        // getFirstVisiblePosition to map index 0 to its position.
        return listView.getChildAt(i);
    }

    @Override
    public int getCount() {
        return listView.getCount();
    }

    @Override
    public int getPositionForView(android.view.View view) {
        // Returns ListView's INVALID_POSITION when the view is not shown in this list.
        return listView.getPositionForView(view);
    }

    @Override
    public android.widget.ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    @Override
    public int pointToPosition(int x, int y) {
        // Coordinates are relative to the list; INVALID_POSITION comes back when no item lies
        // under the point.
        return listView.pointToPosition(x, y);
    }

    @Override
    public int getLastVisiblePosition() {
        return listView.getLastVisiblePosition();
    }

    @Override
    public void setOnScrollListener(android.widget.AbsListView.OnScrollListener listener) {
        // ListView keeps a single scroll listener, so this replaces any earlier one.
        listView.setOnScrollListener(listener);
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public DynamicListView getListView() {
        // Returns the wrapped instance itself, so changes made to it are seen by the wrapper.
        return listView;
    }
}
