/*
 * Renders a trail of navigation titles whose final entry marks the current position: that entry
 * has no arrow, its own text colour and a transparent background, and takes no clicks. Every
 * earlier entry reports its position and item to the listener through one shared click handler.
 */
package com.galvonex.ecosystem.ui.main;

import android.content.Context;
import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.res.base.R;

import java.util.List;

public class EcoNavigationAdapter extends CommonAdapter<NavigationItem> {

    private OnItemClickListener itemListener;

    public EcoNavigationAdapter(Context context, List<NavigationItem> datas, OnItemClickListener listener) {
        super(context, R.layout.department_tree_item, datas);
        itemListener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, NavigationItem item, int position) {
        // Recomputed at each bind, so when an item is appended the old last row must be rebound to
        // regain its arrow and click.
        final boolean isLast = position == getDatas().size() - 1;
        holder.setText(R.id.tv_depname, item.getTitle())
                .setVisible(R.id.iv_arrow, !isLast)
                .setTextColorRes(R.id.tv_depname, isLast ? R.color.fc1 : R.color.theme_fc18)
                .setBackgroundRes(R.id.ll_dept_tree_bg,
                        isLast ? R.drawable.transparent_background : R.drawable.selector_navor_horizionlistview_item);
        if (isLast) {
            // Clickability is set explicitly in both branches because a recycled holder may have
            // been bound as the last row or as an earlier one.
            holder.getView(R.id.ll_dept_tree_bg).setClickable(false);
        } else {
            holder.getView(R.id.ll_dept_tree_bg).setClickable(true);
            // The position is stored as a tag so the single onClickListener can tell which row was
            // tapped.
            holder.setTag(R.id.ll_dept_tree_bg, position)
                    .setOnClickListener(R.id.ll_dept_tree_bg, onClickListener);
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the tag set at bind time; it stays correct only while the list is rebound
            // after every change.
            int position = (int) view.getTag();
            itemListener.onItemClick(position, getDatas().get(position));
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position, NavigationItem item);
    }
}
