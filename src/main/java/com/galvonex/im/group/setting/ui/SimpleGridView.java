/*
 * Lays out adapter-supplied cells in fixed-column rows inside a vertical LinearLayout, without
 * recycling. Each setAdapter call clears all children and rebuilds every row and cell. Each row is
 * a horizontal LinearLayout whose weightSum equals the column count, and each cell has weight 1. A
 * short last row therefore leaves empty space instead of stretching its cells.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SimpleGridView extends LinearLayout {
    private int numColumns;
    private GridAdapter adapter;
    private int lineSpacePx;

    public SimpleGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.numColumns = 2;
        setOrientation(VERTICAL);
    }

    private void populateGrid() {
        if (this.adapter != null) {
            final int itemCount = this.adapter.getCount();
            // Despite its name, rows holds the remainder and is used for ceiling division: 15
            // items in 7 columns give 15/7 = 2 with remainder 1, so 3 rows.
            int rows = itemCount % this.numColumns;
            int rowCount = itemCount / this.numColumns;
            if (rows != 0) {
                rowCount++;
            }

            final ArrayList<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();
            for (int row = 0; row < rowCount; row++) {
                final LinearLayout linearLayout = new LinearLayout(
                        getContext());
                linearLayout.setWeightSum(this.numColumns);
                rowLayouts.add(linearLayout);
                final LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Every row except the first gets lineSpacePx as its top margin, so setLineSpacePx
                // must be called before setAdapter to take effect.
                if (row > 0) {
                    rowParams.topMargin = this.lineSpacePx;
                }
                addView(linearLayout, rowParams);
            }

            // Zero width with weight 1 gives each cell an equal share of its row.
            final LayoutParams itemParams = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < itemCount; i++) {
                // Integer division picks the row; with 7 columns item 8 goes to row 1, the second
                // row.
                final LinearLayout rowLayout = rowLayouts.get(i
                        / this.numColumns);
                rowLayout.addView(
                        this.adapter.createItemView(i, rowLayout),
                        itemParams);
            }

            rowLayouts.clear();
            return;
        }
    }

    public void setAdapter(final GridAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        populateGrid();
    }

    public void setLineSpacePx(final int lineSpacePx) {
        this.lineSpacePx = lineSpacePx;
    }

    public void setNumColumns(final int numColumns) {
        // Zero falls back to the default of 2, which keeps populateGrid from dividing by zero.
        if (numColumns == 0) {
            this.numColumns = 2;
            return;
        }
        this.numColumns = numColumns;
    }

    public interface GridAdapter {
        /**
         * Called once for each position, in order, on every rebuild; the parent passed in is the
         * row the cell will join.
         */
        View createItemView(int position, ViewGroup parent);

        int getCount();
    }
}
