/*
 * Binds crumb items to RecyclerView rows. Each row shows the item's title and an arrow, and the
 * arrow is hidden on the last row. Earlier titles are shortened in the middle to a fixed pixel
 * width and use a different color selector from the last one. Taps go through one listener that
 * the owning view installs, and replaceData swaps the whole list and rebinds every row.
 */
package com.galvonex.ui.crumb;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppResources;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class NavCrumbAdapter<T extends CrumbItem> extends CommonAdapter<T> {

    private static final Object LOCK = new Object();
    /**
     * Pixel width that non-last titles are ellipsized to. It is set from 152dp at construction and
     * read on each bind, so a change appears after the next rebind.
     */
    public int maxTitleWidth;
    private OnCrumbClickListener listener;

    public NavCrumbAdapter(Context context, List<T> data) {
        super(context, AppResources.LayoutIds.item_nav_crumb, data);
        this.maxTitleWidth = DensityUtils.dip2px(context, 152F);
    }

    @Override
    protected void convert(final ViewHolder holder, final T t, final int position) {
        int count = getItemCount();
        boolean isLast = position == count - 1;
        holder.setVisible(AppResources.ViewIds.item_arrow, !isLast);
        bindCrumbView(position, holder, t.getTitle(), isLast);
    }

    private void bindCrumbView(final int position, final ViewHolder viewHolder, String text, boolean isLast) {
        TextView tv = viewHolder.getView(AppResources.ViewIds.item_text);
        if (tv == null) {
            return;
        }

        if (isLast) {
            tv.setTextColor(ResourcesCompat.getColorStateList(tv.getResources(), AppResources.ColorIds.selector_text_fc1_fc1_50, null));
        } else {
            tv.setTextColor(ResourcesCompat.getColorStateList(tv.getResources(), AppResources.ColorIds.selector_text_fc18_fc18_50, null));
            // Middle truncation keeps both ends of the title; a title that already fits within
            // maxTitleWidth comes back unchanged.
            text = (String) TextUtils.ellipsize(text, tv.getPaint(), maxTitleWidth, TextUtils.TruncateAt.MIDDLE);
        }

        tv.setText(text);

        // The handler captures the position at bind time and reports it with the holder; nothing
        // happens until setOnCrumbClickListener has supplied a listener.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, viewHolder);
                }
            }
        });

    }

    public void setOnCrumbClickListener(OnCrumbClickListener listener) {
        this.listener = listener;
    }

    public void replaceData(List<T> data) {
        // LOCK is static, so all adapter instances serialize their replacements on one monitor.
        // When ResourceUtils.isEmpty reports the input empty, the adapter is left with no items
        // before the notify.
        synchronized (LOCK) {
            mDatas.clear();
            if (!ResourceUtils.isEmpty(data)) {
                mDatas.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    public interface OnCrumbClickListener {
        void onItemClick(int position, ViewHolder viewHolder);
    }
}
