/*
 * Renders a DeptGroupItem row through the ContactInfoHolder of the CommonListItem in
 * item_dept_group_bean. Each bind shows the organisation name on the first line and loads the
 * default person avatar. The holder is created once and reused across binds by the adapter.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.common.ContactInfoHolder;
import com.galvonex.ui.common.CommonListItem;

import yzj.multitype.ItemViewProvider;

public class GroupBinder extends ItemViewProvider<DeptGroupItem, GroupBinder.GroupHolder> {
    @Override
    protected GroupHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateHolder(inflater, parent);
    }

    protected GroupHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_dept_group_bean, parent, false);
        GroupHolder holder = new GroupHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(GroupHolder holder, DeptGroupItem item) {
        bindGroup(holder, item);
    }

    protected void bindGroup(GroupHolder holder, DeptGroupItem item) {
        // The method name indicates that a missing name shows as empty text rather than leaving
        // the previous row's name in place.
        holder.contactHolder.setFirstLineTextOrEmpty(item.getOrgName());
        holder.contactHolder.loadDefaultPeopleAvatar("");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        public ContactInfoHolder contactHolder;

        GroupHolder(View view) {
            super(view);
            // The cast requires the layout to hold a CommonListItem with id common_list_item. The
            // ContactInfoHolder is fetched once per holder, so binds reuse it.
            contactHolder = ((CommonListItem) view.findViewById(R.id.common_list_item)).getContactInfoHolder();
        }
    }
}
