/*
 * Renders a DeptItem row through the single-line holder of a CommonListItem and turns taps into
 * DeptClickTask events. When a holder is bound, the item is stored as the row view's tag. The
 * click listener reads that tag when the tap happens, not when it is bound.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.BusProvider;
import com.galvonex.ui.common.CommonItemHolder;
import com.galvonex.ui.common.CommonListItem;

import yzj.multitype.ItemViewProvider;

public class DeptBinder extends ItemViewProvider<DeptItem, DeptBinder.DeptHolder> {
    @Override
    protected DeptHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateHolder(inflater, parent);
    }

    protected DeptHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_dept_bean, parent, false);
        DeptBinder.DeptHolder holder = new DeptBinder.DeptHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(DeptHolder holder, DeptItem item) {
        bindDept(holder, item);
    }

    protected void bindDept(DeptHolder holder, DeptItem item) {
        holder.singleHolder.setLeftText(item.getOrgName());
        // The tag is rewritten on every bind. A recycled row therefore reports the department it
        // was last bound to, not the one it first showed.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the tag was set by bindDept. Any other tag object would throw
                // ClassCastException here.
                DeptItem dep = (DeptItem) v.getTag();
                BusProvider.postOnMain(new DeptClickTask(dep));
            }
        });
    }

    static class DeptHolder extends RecyclerView.ViewHolder {
        public CommonItemHolder singleHolder;

        DeptHolder(View view) {
            super(view);
            // The cast requires the layout to hold a CommonListItem with id dept.
            singleHolder = ((CommonListItem) view.findViewById(R.id.dept)).getSingleHolder();
        }
    }

}
