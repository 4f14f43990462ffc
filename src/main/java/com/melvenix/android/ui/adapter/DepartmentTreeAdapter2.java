/*
 * Draws a department path as a list of nodes, styled by their place in it: the root first, the
 * current node last, and nodes in between marked with an arrow. Each node's background view gets a
 * click listener that passes the org and its position to a TreeItemClickListener. A clickable flag
 * enables or disables that background for every row. Rows are inflated against the parent without
 * being attached, and are recycled through a holder in the tag.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

public class DepartmentTreeAdapter2 extends BaseAdapter {

    private List<OrgInfo> orgs;
    private Context context;
    private TreeItemClickListener listener = null;
    /**
     * Read on every bind to switch each row's background on or off; it starts true.
     */
    private boolean clickable = true;
    private LayoutInflater mInflater;

    public DepartmentTreeAdapter2(Context context, List<OrgInfo> orgs) {
        this.context = context;
        this.orgs = orgs;
        mInflater = LayoutInflater.from(context);
    }

    public void setListener(TreeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orgs.size();
    }

    @Override
    public Object getItem(int position) {
        return orgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TreeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.department_tree_item, parent, false);
            holder = new TreeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TreeViewHolder) convertView.getTag();
        }

        OrgInfo org = orgs.get(position);
        // For a null entry the recycled row keeps its old name, but the styling below still runs
        // for this position.
        if (null != org) {
            holder.nameView.setText(org.getName());
        }

        // The root test comes before the last-node test. So with one org, position 0 is styled as
        // the root; with two orgs, position 0 is the root and position 1 the last node.
        if (position == 0) {// 根节点箭头消失，文字颜色fc5
            holder.arrowView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.fc5));
            holder.treeBgView.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
        } else if (position == getCount() - 1) {// 最后节点文字颜色fc1，背景透明，箭头消失
            holder.nameView.setTextColor(context.getResources().getColor(R.color.fc1));
            holder.treeBgView.setBackgroundResource(R.drawable.transparent_background);
            holder.arrowView.setVisibility(View.GONE);
        } else {// 中间节点显示箭头
            holder.nameView.setTextColor(context.getResources().getColor(R.color.fc5));
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.treeBgView.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
        }

        // All three flags are set on every bind, because a recycled row may carry the other state.
        if (clickable) {
            holder.treeBgView.setClickable(true);
            holder.treeBgView.setEnabled(true);
            holder.treeBgView.setFocusable(true);
        } else {
            holder.treeBgView.setClickable(false);
            holder.treeBgView.setEnabled(false);
            holder.treeBgView.setFocusable(false);
        }

        // A new listener is attached on each bind so that the captured position matches the row
        // now shown. The listener field is read when the tap happens, not when the row is bound.
        holder.treeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(orgs.get(position), position);
            }
        });

        return convertView;
    }

    class TreeViewHolder {
        TextView nameView;
        TextView arrowView;
        LinearLayout treeBgView;

        public TreeViewHolder(View convertView) {
            nameView = (TextView) convertView
                    .findViewById(R.id.tv_depname);
            arrowView = (TextView) convertView
                    .findViewById(R.id.iv_arrow);
            treeBgView = (LinearLayout) convertView
                    .findViewById(R.id.ll_dept_tree_bg);
        }
    }

    public interface TreeItemClickListener {
        void onItemClick(OrgInfo org, int position);
    }

}
