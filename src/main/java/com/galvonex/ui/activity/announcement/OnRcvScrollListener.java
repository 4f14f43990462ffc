/*
 * Scroll listener that calls the onReachedEnd hook once scrolling stops with the last item in
 * view; subclasses override the hook. onScrolled works out the layout manager type on the first
 * scroll, caches it, and records the last visible position after each scroll. onScrollStateChanged
 * then compares that position with the last item index. Before any scroll the position is 0, so a
 * list with one item already counts as at its end. Layout managers other than linear, grid or
 * staggered grid throw on the first scroll.
 */
package com.galvonex.ui.activity.announcement;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    private String TAG = getClass().getSimpleName();
    /**
     * 0 matches RecyclerView.SCROLL_STATE_IDLE.
     */
    private int scrollState = 0;
    private int lastVisiblePosition;
    protected LAYOUT_MANAGER_TYPE layoutManagerType;
    private int[] lastVisiblePositions;

    /**
     * Expects a non-empty array; the staggered-grid array is sized by the span count.
     */
    private int maxOf(int[] array) {
        int max = array[0];
        for (int value : array) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void onReachedEnd() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // With no items this is -1, but the visibleItemCount > 0 check keeps the hook from firing.
        // For example, with 11 items the last index is 10, so the hook fires once the last visible
        // position reaches 10.
        int lastItemPosition = totalItemCount - 1;

        if (visibleItemCount > 0
                && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= lastItemPosition) {
            onReachedEnd();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The array is allocated once and then reused on every scroll.
                if (lastVisiblePositions == null) {
                    lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                // The largest position across all spans is the furthest item on screen.
                lastVisiblePosition = maxOf(lastVisiblePositions);
                break;
        }
    }

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR, GRID, STAGGERED_GRID
    }
}
