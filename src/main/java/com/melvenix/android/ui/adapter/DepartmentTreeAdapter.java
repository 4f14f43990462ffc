/*
 * Draws a department path as a row of breadcrumb items. The first item has the theme colour and a
 * selector background with no arrow. The last item has plain text on a transparent background with
 * no arrow. Items in between show an arrow. The clickable flag turns each item's background on or
 * off for input, and a tap calls OnDepartmentClickListener with the department and its position.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

public class DepartmentTreeAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<OrgInfo> departments;

    private OnDepartmentClickListener listener;

    private boolean clickable;

    @Override
    public int getItemCount() {
        return departments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because createItemViewHolder only ever creates TreeViewHolder.
        bindItem((TreeViewHolder) holder, position);
    }

    class TreeViewHolder extends RecyclerView.ViewHolder {
        TextView arrowView;
        TextView nameView;
        LinearLayout backgroundLayout;

        TreeViewHolder(View view) {
            super(view);
            nameView=view.findViewById(R.id.tv_depname);
            arrowView=view.findViewById(R.id.iv_arrow);
            backgroundLayout = view.findViewById(R.id.ll_dept_tree_bg);
        }
    }

    public interface OnDepartmentClickListener {
        void onDepartmentClick(OrgInfo info, int position);
    }

    public TreeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.department_tree_item, parent, false);
        return new TreeViewHolder(view);
    }

    public void bindItem(final TreeViewHolder holder, final int position) {
        OrgInfo orgInfo = departments.get(position);

        // A null entry skips the name, so the row keeps its previous text, but the styling below
        // still applies.
        if (orgInfo != null) {
            holder.nameView.setText(orgInfo.getName());
        }

        // In a one-item list, position 0 is also the last position, and this first branch wins.
        if (position == 0) {
            holder.arrowView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_fc18));
            holder.backgroundLayout.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
        } else if (position == getItemCount() - 1) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.fc1));
            holder.backgroundLayout.setBackgroundResource(R.drawable.transparent_background);
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_fc18));
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.backgroundLayout.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
        }
        // All three flags are set in both branches because a recycled holder may carry the other
        // state.
        if(clickable) {
            holder.backgroundLayout.setClickable(true);
            holder.backgroundLayout.setEnabled(true);
            holder.backgroundLayout.setFocusable(true);
        }else {
            holder.backgroundLayout.setClickable(false);
            holder.backgroundLayout.setEnabled(false);
            holder.backgroundLayout.setFocusable(false);
        }
        // setOnClickListener makes the view clickable again. When clickable is false, the view
        // stays disabled, which keeps taps from reaching this listener. The listener must be set
        // before a tap, as it is called without a null check.
        holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDepartmentClick(departments.get(position), position);
            }
        });
    }
}
