/*
 * Builds a vertical wheel picker from a RecyclerView. setParams stores a PickerConfig, and reset,
 * which must come after it, inflates the layout, sizes the list to visibleCount rows and pads it
 * so any row can reach the selection row, then attaches the snap helper, the scroll listener and
 * the adapter. The adapter gets text from the config's PickerItemProvider; in loop mode it reports
 * Integer.MAX_VALUE rows and maps each one to position modulo the real count. While the list
 * scrolls, CenterScrollListener rescales and recolors rows by their distance from the selection
 * line. When scrolling settles or a fling starts, a delayed message on the shared handler reports
 * getSelectedPos to the listener.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class TimePicker extends FrameLayout {

    /**
     * Every method and nested class reads this, and it is null until setParams, so setParams must
     * come before reset or any scroll or query method.
     */
    private PickerConfig config;

    /**
     * Delivers selection callbacks: every message, whatever its what value, calls the listener
     * with the current selected position. Messages are posted with a 20 ms delay and removed when
     * scrolling resumes, so a settled scroll reports once. Because it is created with only a
     * callback, it uses the looper of the thread that constructs this view.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (config.listener != null)
                config.listener.onValueSelected(getSelectedPos());
            return true;
        }
    });

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mixes two ARGB colors channel by channel, giving color1 the weight ratio and color2 the
     * weight 1 - ratio, and truncates each channel to an int. Example: ratio 0.25 with channels
     * 200 and 100 gives 200*0.25 + 100*0.75 = 125. Ratio 1 returns color1 and ratio 0 returns
     * color2.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        int a = (int) (((color1 >> 24) & 0xff) * ratio + ((color2 >> 24) & 0xff) * inverseRatio) & 0xff;
        int r = (int) (((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverseRatio) & 0xff;
        int g = (int) (((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverseRatio) & 0xff;
        int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * inverseRatio) & 0xff;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Converts dp to pixels with the display density and adds 0.5 before the cast, so positive
     * values round to nearest. At density 2.625, 40 dp is 105.0, giving 105, and 41 dp is 107.6,
     * giving 108.
     */
    static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Takes the first visible adapter position and reduces it modulo the provider's count, which
     * turns a loop-mode position into a real index. In non-loop mode the position is already below
     * the count. Example: with 24 items, loop position 1073741813 gives 5.
     */
    public int getSelectedPos() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int pos = layoutManager.findFirstVisibleItemPosition();
        return pos % config.itemProvider.getItemCount();
    }

    /**
     * Rebuilds the whole view from config, so it must run after setParams and again after config
     * changes; removeAllViews drops the previous list along with its helper and listener. Example:
     * itemSizeDp 40 at density 2 gives itemHeight 80. With visibleCount 5 and paddingCount 2 the
     * list is 400 px tall, padded 160 px above and 160 px below, and the selection line y is 40 +
     * 160 = 200.
     */
    public void reset() {
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.picker_layout, this, false);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int itemHeight = dp2px(getContext(), config.itemSizeDp);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.getLayoutParams().height = itemHeight * config.visibleCount;
        // The list draws into its padding instead of clipping it, so rows scrolled into the
        // padding bands stay visible. The padding itself lets the first and last rows reach the
        // selection row at index paddingCount.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, itemHeight * config.paddingCount, 0, itemHeight * (config.visibleCount - config.paddingCount - 1));
        recyclerView.setLayoutManager(new PickerLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // y is the center of row paddingCount in list coordinates. The snap helper and the scroll
        // listener both measure distance against this same value.
        int y = itemHeight / 2 + itemHeight * config.paddingCount;
        final CenterSnapHelper helper = new CenterSnapHelper();
        helper.setOffset(y);
        helper.setMessageHandler(handler);
        helper.attachToRecyclerView(recyclerView);
        final CenterScrollListener listener = new CenterScrollListener();
        listener.setCenterY(y);
        recyclerView.addOnScrollListener(listener);
        recyclerView.setAdapter(new PickerAdapter());
        // Loop mode starts near the middle of the Integer.MAX_VALUE range, at a multiple of the
        // item count, so the wheel can scroll far in both directions and begins at index 0. With
        // 24 items, 1073741823 % 24 is 15, so the start is 1073741808. The count is a divisor
        // here, so loop mode needs at least one item.
        if (config.loop)
            recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % config.itemProvider.getItemCount());

        View focusView = root.findViewById(R.id.picker_item);
        // The focus row is 8 dp taller than a list row and is shifted so its center lies on the
        // same line y. With the numbers above it is 96 px tall and moved down 200 - 48 = 152 px.
        int pickerHeight = dp2px(getContext(), config.itemSizeDp + 8);
        focusView.setMinimumHeight(pickerHeight);
        focusView.getLayoutParams().height = pickerHeight;
        int itemHeight0 = dp2px(getContext(), config.itemSizeDp);
        int y0 = itemHeight0 / 2 + itemHeight0 * config.paddingCount;
        root.findViewById(R.id.picker_item_container).setTranslationY(y0 - pickerHeight / 2);
        TextView textView = focusView.findViewById(R.id.tv_value);
        TextView tvUnit = focusView.findViewById(R.id.tv_unit_place_holder);
        textView.setTextColor(config.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
        // The value text is set but invisible: it keeps its measured size in the layout without
        // being drawn.
        textView.setVisibility(View.INVISIBLE);
        textView.setText("55");
        tvUnit.setTextColor(config.unitColor);
        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.unitTextSize);
        // The unit text is cleared first, so a reset with unitResId 0 leaves no earlier label
        // behind.
        tvUnit.setText((CharSequence) null);
        if (config.unitResId != 0)
            tvUnit.setText(config.unitResId);
    }

    /**
     * Jumps without animation. In loop mode pos is offset from the same index-0 anchor that reset
     * uses, so pos is a real index; a pos at or above the count lands on pos modulo the count.
     */
    public void scrollToPosition(int pos) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        if (config.loop) {
            recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % config.itemProvider.getItemCount() + pos);
        } else {
            recyclerView.scrollToPosition(pos);
        }
    }

    /**
     * Only stores the reference and rebuilds nothing until reset. Later changes to the same object
     * are seen by any code that reads config afterwards.
     */
    public void setParams(PickerConfig params) {
        this.config = params;
    }

    /**
     * Uses the same position mapping as scrollToPosition, animated by PickerLayoutManager's
     * scroller. In loop mode it targets the anchor block, so from a far-off loop position it
     * travels back to that block rather than to a nearer copy.
     */
    public void smoothScrollToPosition(int pos) {
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        if (config.loop) {
            recyclerView.smoothScrollToPosition(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % config.itemProvider.getItemCount() + pos);
        } else {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    /**
     * Receives a real index from 0 to count - 1, after scrolling settles or when a fling starts.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(int pos);
    }

    /**
     * bindItem receives indices already reduced modulo getItemCount, so a provider only ever sees
     * real indices.
     */
    public interface PickerItemProvider {
        void bindItem(TextView textView, int pos);

        int getItemCount();
    }

    /**
     * Snaps to a fixed line at offset instead of the list's middle. It picks the child whose
     * center is nearest that line and scrolls by the signed difference; the horizontal distance is
     * always 0.
     */
    static class CenterSnapHelper extends LinearSnapHelper {
        Handler messageHandler;
        /**
         * Built lazily for the first layout manager seen and reused after that. Each reset creates
         * a new snap helper, so each list gets its own cached OrientationHelper.
         */
        private OrientationHelper mVerticalHelper;
        /**
         * Vertical middle coordinate.
         */
        private int offset;

        /**
         * The result is positive when the child's center is below the line, so scrolling by it
         * brings the center onto the line. A child centered at 260 with offset 200 gives 60.
         */
        private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
            final int childCenter = helper.getDecoratedStart(targetView)
                    + (helper.getDecoratedMeasurement(targetView) / 2);
            return childCenter - offset;
        }

        private View findCenterView(RecyclerView.LayoutManager lm, OrientationHelper helper) {

            // With no children there is nothing to snap to, so null is returned.
            int childCount = lm.getChildCount();
            if (childCount == 0) {
                return null;
            }

            View closestChild = null;
            final int center;

            int absClosest = Integer.MAX_VALUE;

            center = offset;
            // The strict less-than means that on a tie the earlier child in layout order wins.
            for (int i = 0; i < childCount; i++) {
                final View child = lm.getChildAt(i);
                int childCenter = helper.getDecoratedStart(child)
                        + (helper.getDecoratedMeasurement(child) / 2);
                int absDistance = Math.abs(childCenter - center);

                /** if child center is closer than previous closest, set it as closest  **/
                if (absDistance < absClosest) {
                    absClosest = absDistance;
                    closestChild = child;
                }
            }
            return closestChild;
        }

        private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
            if (mVerticalHelper == null) {
                mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return mVerticalHelper;
        }

        public void setMessageHandler(Handler messageHandler) {
            this.messageHandler = messageHandler;
        }

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            int[] out = new int[2];
            out[0] = 0;
            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToCenter(layoutManager, targetView,
                        getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }

            return out;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            mVerticalHelper = getVerticalHelper(layoutManager);
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        }

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Posts the selection message 20 ms ahead, then lets LinearSnapHelper handle the
            // fling, so the listener can be told during a fling as well as after it settles.
            messageHandler.sendEmptyMessageDelayed(0, 20);
            return super.onFling(velocityX, velocityY);
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    /**
     * Plain holder that TimePicker reads directly through package-private fields. Sizes are in dp,
     * text sizes are applied as dip units, and unitResId 0 means no unit label. Set every field
     * before reset.
     */
    public static class PickerConfig {

        PickerItemProvider itemProvider;
        OnValueSelectedListener listener;
        /**
         * When true, the adapter reports Integer.MAX_VALUE rows and every position is mapped
         * modulo the item count.
         */
        boolean loop;
        int itemSizeDp;
        int visibleCount;
        /**
         * Index of the selection row among the visibleCount rows. Reset leaves visibleCount -
         * paddingCount - 1 rows of padding below it, so values from 0 to visibleCount - 1 give
         * nonnegative padding on both sides.
         */
        int paddingCount;
        int textColor;
        int unitColor;
        /**
         * unitTextSize / textSize is the scale a row reaches on the selection line.
         */
        int textSize;
        int unitTextSize;
        int unitResId;

        public void setItemProvider(PickerItemProvider itemProvider) {
            this.itemProvider = itemProvider;
        }

        public void setListener(OnValueSelectedListener listener) {
            this.listener = listener;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void setItemSizeDp(int itemSizeDp) {
            this.itemSizeDp = itemSizeDp;
        }

        public void setVisibleCount(int visibleCount) {
            this.visibleCount = visibleCount;
        }

        public void setPaddingCount(int paddingCount) {
            this.paddingCount = paddingCount;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setUnitColor(int unitColor) {
            this.unitColor = unitColor;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setUnitTextSize(int unitTextSize) {
            this.unitTextSize = unitTextSize;
        }

        public void setUnitResId(int unitResId) {
            this.unitResId = unitResId;
        }
    }

    class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Returns 0 without a provider, so the list stays empty. In loop mode, Integer.MAX_VALUE
         * rows give an effectively endless wheel.
         */
        @Override
        public int getItemCount() {
            if (config.itemProvider == null)
                return 0;
            return config.loop ? Integer.MAX_VALUE : config.itemProvider.getItemCount();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (config.itemProvider == null)
                return;
            // Reduces the adapter position to a real index. In non-loop mode positions are already
            // below the count, so this changes nothing.
            int realPosition = position % config.itemProvider.getItemCount();
            config.itemProvider.bindItem(((PickerViewHolder) holder).valueView, realPosition);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_layout, parent, false);
            return new PickerViewHolder(view);
        }

        class PickerViewHolder extends RecyclerView.ViewHolder {

            TextView valueView;
            TextView unitView;

            /**
             * Sizes each row to itemSizeDp and styles it once, at creation, so config changes only
             * reach rows created after a reset. With a unit, the label is INVISIBLE and takes
             * space without drawing; without one it is GONE and takes none.
             */
            PickerViewHolder(View itemView) {
                super(itemView);
                int pickerHeight = dp2px(getContext(), config.itemSizeDp);
                itemView.setMinimumHeight(pickerHeight);
                itemView.getLayoutParams().height = pickerHeight;
                valueView = itemView.findViewById(R.id.tv_value);
                unitView = itemView.findViewById(R.id.tv_unit_place_holder);
                valueView.setTextColor(config.textColor);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
                unitView.setTextColor(config.unitColor);
                unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.unitTextSize);
                if (config.unitResId != 0) {
                    unitView.setVisibility(INVISIBLE);
                    unitView.setText(config.unitResId);
                } else {
                    unitView.setVisibility(GONE);
                    unitView.setText(null);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row was inflated with the list as its parent, so its parent is the
                        // RecyclerView. Tapping a row smoothly scrolls to it, and the snap helper
                        // aligns it to the selection line once scrolling goes idle.
                        RecyclerView recyclerView = (RecyclerView) v.getParent();
                        recyclerView.smoothScrollToPosition(getLayoutPosition());
                    }
                });
            }
        }
    }

    class PickerLayoutManager extends LinearLayoutManager {

        public PickerLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            final int firstVisibleItem = findFirstVisibleItemPosition();

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Speed per pixel is 100 ms divided by the pixel distance in rows, so a scroll
                    // of any length takes about 100 ms. Example: 3 rows of 80 px give 100 / 240,
                    // about 0.42 ms per px. The distance is measured from the first visible
                    // position at the time of the call.
                    return 100f / (Math.abs(position - firstVisibleItem) * dp2px(TimePicker.this.getContext(), config.itemSizeDp));
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return PickerLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Connects scrolling to the shared handler and styles rows by their distance from centerY, the
     * same line the snap helper uses.
     */
    class CenterScrollListener extends RecyclerView.OnScrollListener {

        private int centerY;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The idle state posts a delayed selection message, and any other state removes
            // pending ones, so a drag that resumes within 20 ms cancels the report.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                handler.sendEmptyMessageDelayed(0, 20);
            } else {
                handler.removeMessages(0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i1) {
            super.onScrolled(recyclerView, i, i1);
            Rect rect = new Rect();
            RecyclerView.ViewHolder holder;
            float temp;
            int color;

            recyclerView.getLocalVisibleRect(rect);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The range is widened by paddingCount before and by visibleCount - 1 - paddingCount
            // after the visible positions, then clamped to the adapter range. This covers rows
            // drawn in the unclipped padding bands; positions with no holder are skipped.
            int firstVisibleItem = Math.max(0, manager.findFirstVisibleItemPosition() - config.paddingCount);
            int lastVisibleItem = Math.min(recyclerView.getAdapter().getItemCount() - 1,
                    manager.findLastVisibleItemPosition() + config.visibleCount - 1 - config.paddingCount);
            for (int i2 = firstVisibleItem; i2 <= lastVisibleItem; i2++) {
                holder = recyclerView.findViewHolderForAdapterPosition(i2);
                if (holder != null) {
                    rect = new Rect();
                    holder.itemView.getHitRect(rect);
                    float activeRatio = config.unitTextSize / (config.textSize * 1.0f);
                    int activeColor = config.textColor;
                    int normalColor = config.unitColor;
                    temp = Math.abs(rect.centerY() - centerY);
                    // Rows at least two-thirds of a row height from the line get scale 1 and
                    // textColor. Closer rows interpolate, and on the line progress is 1, so the
                    // scale is unitTextSize / textSize and the color is unitColor. Example: a
                    // height of 80 gives a threshold of 53.3; at distance 20 progress is 0.625,
                    // and with sizes 16 and 20 the scale is 1 + 0.25 * 0.625, about 1.16.
                    final float threshold = rect.height() / 1.5f;
                    if (temp >= threshold) {
                        color = activeColor;
                        temp = 1;
                    } else {
                        // closeness to the center line, used for both scale and color
                        float progress = (threshold - temp) / threshold;
                        temp = 1 + (activeRatio - 1) * progress;
                        color = blendColors(normalColor, activeColor, progress);
                    }
                    ((PickerAdapter.PickerViewHolder) holder).valueView.setScaleX(temp);
                    ((PickerAdapter.PickerViewHolder) holder).valueView.setScaleY(temp);
                    ((PickerAdapter.PickerViewHolder) holder).valueView.setTextColor(color);
                }
            }
        }

        public void setCenterY(int centerY) {
            this.centerY = centerY;
        }
    }

}
