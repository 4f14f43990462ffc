package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for recyclerview-flexibledivider (com.yqritc:recyclerview-flexibledivider), which no
 * registry serves. Draws a divider of a colour or drawable after every row but the last (unless
 * showLastDivider), skipping the rows a VisibilityProvider hides, and leaves room for it.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE = 2;
    /**
     * With neither a colour nor a drawable set, the divider is this fixed grey. The library
     * instead draws the theme's android listDivider drawable.
     */
    private static final int DEFAULT_COLOR = 0xFFDDDDDD;

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final int size;
    protected final int marginStart;
    protected final int marginEnd;
    private final Drawable drawable;
    private final Paint paint = new Paint();
    private final VisibilityProvider visibilityProvider;
    private final boolean showLastDivider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        drawable = builder.drawable;
        paint.setColor(builder.color);
        size = builder.size >= 0 ? builder.size
                : drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        marginStart = builder.marginStart;
        marginEnd = builder.marginEnd;
        visibilityProvider = builder.visibilityProvider;
        showLastDivider = builder.showLastDivider;
    }

    /** Where the divider after this row is drawn. */
    protected abstract Rect getDividerBound(RecyclerView parent, View child);

    /** The room the divider after a row takes. */
    protected abstract void setItemOffsets(Rect outRect);

    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Here only the final item loses its divider, also in a grid. The library leaves out the
        // divider of every item in the last row of a GridLayoutManager.
        if (!showLastDivider && adapter != null && position >= adapter.getItemCount() - 1) {
            return false;
        }
        // The provider gets the adapter position here. The library hands it the row (group) index,
        // which differs from the position only in a grid.
        return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), parent)) {
                continue;
            }
            Rect bound = getDividerBound(parent, child);
            if (drawable != null) {
                drawable.setBounds(bound);
                drawable.draw(c);
            } else {
                c.drawRect(bound, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (hasDivider(parent.getChildAdapterPosition(view), parent)) {
            setItemOffsets(outRect);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        private final Context context;
        private final Resources resources;
        private int color = DEFAULT_COLOR;
        private Drawable drawable;
        private int size = -1;
        private int marginStart;
        private int marginEnd;
        private VisibilityProvider visibilityProvider;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
            this.resources = context.getResources();
        }

        public T colorResId(@ColorRes int colorId) {
            color = ContextCompat.getColor(context, colorId);
            return (T) this;
        }

        public T drawable(@DrawableRes int drawableId) {
            drawable = ContextCompat.getDrawable(context, drawableId);
            return (T) this;
        }

        public T sizeResId(@DimenRes int sizeId) {
            size = resources.getDimensionPixelSize(sizeId);
            return (T) this;
        }

        /** Margins at the two ends of the divider: left and right, or top and bottom. */
        public T marginResId(@DimenRes int startId, @DimenRes int endId) {
            marginStart = resources.getDimensionPixelSize(startId);
            marginEnd = resources.getDimensionPixelSize(endId);
            return (T) this;
        }

        public T visibilityProvider(VisibilityProvider provider) {
            visibilityProvider = provider;
            return (T) this;
        }

        public T showLastDivider() {
            showLastDivider = true;
            return (T) this;
        }
    }
}
