/*
 * Fills a popup's top menu with one text row per menu item and forwards taps to a
 * FellowTopTitlePopupWindow.OnMenuItemClickListener. setData copies the given items into the
 * adapter's own list. bindItem attaches a click handler that passes the tapped item itself, not
 * its position.
 */
package com.galvonex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.galvonex.ui.view.FellowTopTitlePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class FellowTopTitleAdapter extends RecyclerView.Adapter {
    private FellowTopTitlePopupWindow.OnMenuItemClickListener listener;
    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is never null.
     */
    private List<ShowTopMenuData.MenuItemData> menuItems;

    public FellowTopTitleAdapter() {
        menuItems = new ArrayList<>();
    }

    public void bindItem(final ViewHolder holder, int pos) {
        final ShowTopMenuData.MenuItemData menuItem = menuItems.get(pos);
        holder.mTextView.setText(menuItem.name);

        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setListener are ignored.
                if (listener != null) {
                    // The item is captured at bind time, so the handler passes the data shown in
                    // that row.
                    listener.onMenuItemClick(menuItem);
                }
            }
        });
    }

    public void setListener(FellowTopTitlePopupWindow.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View filterLayout;
        private TextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_name);
            filterLayout = itemView.findViewById(R.id.group_filter_layout);
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's context.
        View view = LayoutInflater.from(MelvenixApplication.getContext())
                .inflate(R.layout.fellow_top_menu_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setData(List<ShowTopMenuData.MenuItemData> menuItemDatas) {
        // Copies the argument rather than keeping it, so later changes to the caller's list do not
        // affect the rows. Null leaves the menu empty. No refresh is requested, so a menu already
        // on screen needs notifyDataSetChanged afterwards.
        menuItems.clear();
        if (menuItemDatas != null) {
            menuItems.addAll(menuItemDatas);
        }
    }
}
