/*
 * Binds RoleGroupsBean rows for AbsSpaceSelectAdapter, supplying each group's name, partner count
 * and checked state. The checked state is the group's EcoTagData inside the EcoOrgNode that the
 * registry returns for the group's space id. Check changes add or remove that tag and then reach
 * the listener, while clicks go straight to the listener. The casts in each override rely on
 * isForViewType matching only RoleGroupsBean items.
 */
package com.galvonex.ecosystem.ui.one.space;

import androidx.annotation.NonNull;

import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.selection.SelectionRegistry;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.AbsSpaceSelectAdapter;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.ecosystem.ui.main.EcoTagData;

/**
 * 组织下角色组数据
 * 名称、数量以及checkbox的处理
 */
public class RoleGroupDelegate extends AbsSpaceSelectAdapter {

    /**
     * Source of each space's department node, fetched per call by space id rather than cached.
     */
    private SelectionRegistry registry;
    private SelectionListener<RoleGroupsBean> listener;

    RoleGroupDelegate(boolean checked, SelectionRegistry registry,
                      SelectionListener<RoleGroupsBean> listener) {
        super(checked);
        this.registry = registry;
        this.listener = listener;
    }

    public String getGroupName(RoleGroupsBean roleGroupsBean) {
        return roleGroupsBean.getName();
    }

    @NonNull
    @Override
    public String getItemName(@NonNull AbsSpaceItemView data) {
        return getGroupName((RoleGroupsBean) data);
    }

    public void notifyItemClick(int position, RoleGroupsBean object, boolean selected) {
        listener.notifyItemClick(position, object, selected);
    }

    @Override
    public void onItemClick(int position, @NonNull AbsSpaceItemView object, boolean selected) {
        notifyItemClick(position, (RoleGroupsBean) object, selected);
    }

    public boolean isGroupItem(AbsSpaceItemView item, int position) {
        // Matches by runtime type only; the position is not used.
        return item instanceof RoleGroupsBean;
    }

    @Override
    public boolean isForViewType(@NonNull Object item, int position) {
        return isGroupItem((AbsSpaceItemView) item, position);
    }

    public int getPartnerCount(RoleGroupsBean roleGroupsBean) {
        // The row's count is the group's partner count.
        return roleGroupsBean.getPartnerCount();
    }

    @Override
    public int getItemCount(@NonNull AbsSpaceItemView data) {
        return getPartnerCount((RoleGroupsBean) data);
    }

    @Override
    public void onCheckChanged(int position, @NonNull AbsSpaceItemView data, boolean isSelected) {
        onItemChecked(position, (RoleGroupsBean) data, isSelected);
    }

    public void onItemChecked(int position, RoleGroupsBean data, boolean isSelected) {
        // Fetched for this group's space, so a group's tag is stored under the node of the space
        // it belongs to.
        EcoOrgNode tmp = registry.getSpaceDepartments(data.getSpaceId());
        EcoTagData ecoTagData = data.getEcoTagData();
        if (isSelected) {
            tmp.addTag(ecoTagData);
        } else {
            tmp.removeTag(ecoTagData);
        }
        // Notified after the node changed, so the listener sees the new state.
        listener.onCheckChanged(position, data, isSelected);
    }

    public boolean isGroupChecked(RoleGroupsBean roleGroupsBean) {
        // Checked exactly when the space's node holds the group's tag; the same lookup as
        // onItemChecked keeps reads and writes consistent.
        return registry.getSpaceDepartments(roleGroupsBean.getSpaceId()).containsTag(roleGroupsBean.getEcoTagData());
    }

    @Override
    public boolean isItemChecked(@NonNull AbsSpaceItemView data) {
        return isGroupChecked((RoleGroupsBean) data);
    }
}
