/*
 * Adds spacing between the cells of a RecyclerView grid with mSpanCount spans. getItemOffsets
 * works out from the adapter position whether a cell starts a row, ends a row, or lies in the last
 * row or column. The outer edges are left without spacing. The grid direction is read from the
 * layout manager on every call; any manager that is not a vertical GridLayoutManager or
 * StaggeredGridLayoutManager is treated as horizontal.
 */
package com.galvonex.chatfile.ui.adapter2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melvenix.android.util.DensityUtils;
import com.galvonex.app.context.AppContextHolder;

public class GFGridDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    private int mSpanCount;
    private int mOrientation;

    /**
     * Default spacing is 5dp horizontally and 0 vertically; setSpacing can replace both.
     */
    public GFGridDecoration(int spanCount) {
        this.mSpanCount = spanCount;
        setSpacing(DensityUtils.dip2px(AppContextHolder.getApplication(), 5), 0);
        mOrientation = RecyclerView.VERTICAL;
    }

    private boolean isInLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean inLastRow;
        if (isVerticalGrid(parent)) {
            // In a vertical grid, a cell is in the last row when its row start plus the span count
            // reaches the item count. With span 4 and 10 items, pos 9 gives 8+4=12 >= 10, so it is
            // in the last row; pos 5 gives 4+4=8 < 10, so it is not.
            inLastRow = (pos - pos % spanCount + spanCount >= childCount);
        } else {
            inLastRow = ((pos + 1) % spanCount == 0);
        }
        return inLastRow;
    }

    private boolean isInLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean inLastCol;
        if (isVerticalGrid(parent)) {
            inLastCol = ((pos + 1) % spanCount == 0);
        } else {
            // In a horizontal grid, items from the last full multiple of the span count onward
            // count as the last column. With span 3 and 8 items that multiple is 6, so positions 6
            // and 7 qualify.
            childCount = childCount - childCount % spanCount;
            inLastCol = (pos >= childCount);
        }

        return inLastCol;
    }

    private boolean isVerticalGrid(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int orientation = ((GridLayoutManager) manager).getOrientation();
            if (orientation == RecyclerView.VERTICAL) {
                return true;
            }
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) manager).getOrientation();
            if (orientation == RecyclerView.VERTICAL) {
                return true;
            }
        }
        return false;
    }

    public void setSpacing(int horizontal, int vertical) {
        this.horizontalSpacing = horizontal;
        this.verticalSpacing = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Returns RecyclerView.NO_POSITION when the view has no adapter position.
        int pos = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() == null) {
            return;
        }

        int childCount = parent.getAdapter().getItemCount();


        // The first cell of each row gets no left gap, so spacing sits only between cells; with
        // span 4, positions 0, 4 and 8 get left 0.
        int left = pos % mSpanCount == 0 ? 0 : horizontalSpacing;
        int right = (pos + 1) % mSpanCount == 0 ? 0 : verticalSpacing;

        if (isVerticalGrid(parent)) {
            if (!isInLastRow(parent, pos, mSpanCount, childCount)) {
                // Cells above the last row get bottom spacing; the last row gets none, so no gap
                // follows the final row.
                outRect.set(left, 0, 0, verticalSpacing);
            }else{
                outRect.set(left, 0, 0, 0);
            }
        } else {
            if (!isInLastColumn(parent, pos, mSpanCount, childCount)) {
                outRect.set(0, 0, horizontalSpacing, right);
            } else {
                outRect.set(0, 0, 0, right);
            }
        }
    }
}
