/*
 * Draws group header bars for a RecyclerView, using the group name a GroupListener gives for each
 * adapter position. getItemOffsets reserves headerHeight pixels above the first item of each
 * group. onDrawOver later paints the bars over the children, so each bar covers that reserved gap.
 * The first child in layout, when it has a group name, also gets a bar. That bar is held at
 * topOffset and pushed up once the child is the last of its group. All settings go through
 * Builder.
 */
package com.galvonex.common.ui.decoration.sticky;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Group headers for a list: a bar with the group's name above the first item of each group; the
 * header of the topmost group stays at the top (below topOffset) until the next group pushes it
 * up.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {
    private final GroupListener listener;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight;
    private int textMargin;
    private int topOffset;

    private StickyDecoration(GroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views being removed report NO_POSITION and get no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String name = position == RecyclerView.NO_POSITION ? null : listener.getGroupName(position);
            // A child after the first draws a bar only if it starts a group. Child 0 draws even in
            // the middle of a group, which gives the sticky bar.
            if (name == null || (i > 0 && !isFirstInGroup(position))) {
                continue;
            }
            int bottom = child.getTop();
            if (i == 0) {
                // The bar is kept no higher than topOffset. Example: headerHeight 40, topOffset 0
                // and a child top of −100 give a bottom of 40, so the bar stays at 0–40.
                bottom = Math.max(topOffset + headerHeight, bottom);
                if (position + 1 < state.getItemCount() && !name.equals(listener.getGroupName(position + 1))) {
                    // When the next position belongs to another group, the bar's bottom may not go
                    // below this child's bottom. A child bottom of 25 gives a bar from −15 to 25,
                    // so the bar slides up as the next group's header arrives.
                    bottom = Math.min(bottom, child.getBottom());
                }
            }
            int top = bottom - headerHeight;
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, barPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // fm.top is negative and fm.bottom positive, so this centers the glyph box in the bar.
            // Example: height 40, top −30, bottom 8 gives a baseline of top + 31.
            float baseline = top + (headerHeight - fm.bottom - fm.top) / 2;
            canvas.drawText(name, parent.getPaddingLeft() + textMargin, baseline, textPaint);
        }
    }

    private boolean isFirstInGroup(int position) {
        String name = listener.getGroupName(position);
        // A null name never starts a group, and a named position 0 always does.
        return name != null && (position == 0 || !name.equals(listener.getGroupName(position - 1)));
    }

    public static class Builder {
        /**
         * The setters write straight into this one instance, which build returns, so calling a
         * setter after build still changes that decoration.
         */
        private final StickyDecoration decoration;

        private Builder(GroupListener listener) {
            decoration = new StickyDecoration(listener);
        }

        public static Builder create(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setHeaderHeight(int height) {
            decoration.headerHeight = height;
            return this;
        }

        public Builder setHeaderColor(int color) {
            decoration.barPaint.setColor(color);
            return this;
        }

        public Builder setTextSize(int size) {
            decoration.textPaint.setTextSize(size);
            return this;
        }

        public Builder setTextColor(int color) {
            decoration.textPaint.setColor(color);
            return this;
        }

        public Builder setTextMargin(int margin) {
            decoration.textMargin = margin;
            return this;
        }

        public Builder setTopOffset(int offset) {
            decoration.topOffset = offset;
            return this;
        }

        public StickyDecoration build() {
            return decoration;
        }
    }
}
