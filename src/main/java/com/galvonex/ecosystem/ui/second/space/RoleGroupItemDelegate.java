/*
 * Item delegate that claims RoleGroupsBean rows in a multi-type list and gives the shared
 * TagSelectAdapter row the group's name as its label and its partner count as its number. The
 * selected flag, org node and typed check listener are passed unchanged to the base class.
 */
package com.galvonex.ecosystem.ui.second.space;

import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;

public class RoleGroupItemDelegate extends TagSelectAdapter {
    public RoleGroupItemDelegate(boolean selected, EcoOrgNode orgNode, CheckChangeListener<RoleGroupsBean> listener) {
        super(selected, orgNode, listener);
    }

    public String getRoleGroupTitle(RoleGroupsBean t) {
        return t.getName();
    }


    @Override
    public String getItemName(AbsSpaceItemView data) {
        // The cast holds only because isForViewType accepts RoleGroupsBean rows alone; any other
        // row here would throw ClassCastException.
        return getRoleGroupTitle((RoleGroupsBean) data);
    }

    public boolean isRoleGroup(AbsSpaceItemView data, int position) {
        return data instanceof RoleGroupsBean;
    }

    public int getRoleGroupPartnerCount(RoleGroupsBean bean) {
        return bean.getPartnerCount();
    }

    @Override
    public int getItemCount(AbsSpaceItemView data) {
        // For a role group the count shown is partners, not users.
        return getRoleGroupPartnerCount((RoleGroupsBean) data);

    }

    @Override
    public boolean isForViewType(Object t, int position) {
        return isRoleGroup((AbsSpaceItemView) t, position);
    }


}
