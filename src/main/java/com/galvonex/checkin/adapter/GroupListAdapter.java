/*
 * Feeds a list widget with sign groups, drawing each as one of two row views depending on whether
 * the group is a shift group. addGroups appends and removeGroup removes, and both call
 * notifyDataSetChanged so the list redraws. getItemViewType and getViewTypeCount together make the
 * framework recycle only views of the matching kind, which getView relies on when it casts
 * convertView. The two click listeners given to the constructor are attached to every row of their
 * kind on each bind.
 */
package com.galvonex.checkin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.widget.DAGroupManageFixedItemView;
import com.galvonex.checkin.widget.DAGroupManageShiftItemView;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends android.widget.BaseAdapter {
    private Context context;
    private DAGroupManageFixedItemView.OnFixedItemClickListener fixedItemClickListener;
    private DAGroupManageShiftItemView.OnShiftItemClickListener shiftItemClickListener;
    /**
     * Starts empty, and addGroups appends to the end, so positions only shift when removeGroup
     * takes out an earlier group.
     */
    private List<SignGroupInfo> groups = new ArrayList<>();


    public GroupListAdapter(Context context, DAGroupManageFixedItemView.OnFixedItemClickListener fixedItemClickListener, DAGroupManageShiftItemView.OnShiftItemClickListener shiftItemClickListener) {
        this.context = context;
        this.fixedItemClickListener = fixedItemClickListener;
        this.shiftItemClickListener = shiftItemClickListener;
    }

    /**
     * Removes the first element equal to info by SignGroupInfo.equals and reports whether one was
     * found; notifyDataSetChanged runs even when nothing was removed.
     */
    public boolean removeGroup(SignGroupInfo info) {
        boolean result = groups.remove(info);
        notifyDataSetChanged();
        return result;
    }

    public void addGroups(List<SignGroupInfo> list) {
        groups.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }


    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a group's id changes when an earlier group is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for shift groups and 0 for all others; these values must stay below
        // getViewTypeCount for recycling to hand back a view of the right class.
        return getGroup(position).isShift() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built only when nothing is recycled; a recycled convertView already has
        // this position's type, so the casts below hold.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    convertView = new DAGroupManageFixedItemView(context);
                    break;
                case 1:
                    convertView = new DAGroupManageShiftItemView(context);
                    break;
                default:
                    throw new RuntimeException("Unsupported item type");
            }
        }

        final SignGroupInfo group = getGroup(position);
        // Rows are numbered from 1 for display, so position 0 is bound as item 1.
        final int idx = position + 1;
        switch (getItemViewType(position)) {
            case 0: {
                DAGroupManageFixedItemView view = (DAGroupManageFixedItemView) convertView;
                view.bind(group, idx);
                view.setOnItemClickListener(fixedItemClickListener);
            }
            break;
            case 1: {
                DAGroupManageShiftItemView view = (DAGroupManageShiftItemView) convertView;
                view.bind(group, idx);
                view.setOnItemClickListener(shiftItemClickListener);
            }
            break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds of row: 0 for fixed groups and 1 for shift groups.
        return 2;
    }

    public SignGroupInfo getGroup(int position) {
        return groups.get(position);
    }
}
