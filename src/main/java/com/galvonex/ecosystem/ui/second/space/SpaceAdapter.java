/*
 * Recycler adapter for a space list of title rows, partner rows and role-group rows, each drawn by
 * its own delegate. The check changes from both selectable delegates go to one SpaceItemListener.
 * Partner rows read check state from partnerNode and role-group rows from roleGroupNode, and both
 * share the selected flag. isDividerHidden tells the divider decoration where to draw no line.
 */
package com.galvonex.ecosystem.ui.second.space;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.data.PartnerBean;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.common.SpaceTitleSelectAdapter;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;

import java.util.List;

class SpaceAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {
    SpaceAdapter(Context context,
                 List<AbsSpaceItemView> data,
                 SpaceItemListener listener,
                 EcoOrgNode partnerNode,
                 EcoOrgNode roleGroupNode,
                 boolean selected) {
        super(context, data);
        addItemViewDelegate(new SpaceTitleSelectAdapter());

        // The anonymous listeners capture the constructor parameter, which Java allows because it
        // is effectively final. They drop the row position and forward only the bean and its new
        // state.
        addItemViewDelegate(new PartnerItemDelegate(selected, partnerNode, new TagSelectAdapter.CheckChangeListener<PartnerBean>() {
            @Override
            public void onCheckChanged(int position, PartnerBean bean, boolean isChecked) {

                listener.onPartnerSelected(bean, isChecked);
            }
        }));
        addItemViewDelegate(new RoleGroupItemDelegate(selected, roleGroupNode, new TagSelectAdapter.CheckChangeListener<RoleGroupsBean>() {
            @Override
            public void onCheckChanged(int position, RoleGroupsBean o, boolean isChecked) {
                listener.onRoleGroupSelected(o, isChecked);
            }
        }));


    }


    public boolean isDividerHidden(int position) {
        if (position < 0 || position >= getDatas().size()) {
            return true;
        }
        // Same rule as the league list: hidden on a title, on the last row and just above a title.
        // With [title, partner, title, group, group], only position 3 shows. The bounds check and
        // the last-row test keep position+1 inside the list.
        return getDatas().get(position) instanceof SpaceTitleData || position == getDatas().size() - 1 || getDatas().get(position + 1) instanceof SpaceTitleData;
    }

    /**
     * Receives each user check or uncheck of one partner or role-group row, already cast to its
     * bean type.
     */
    public interface SpaceItemListener {
        void onPartnerSelected(PartnerBean bean, boolean isChecked);

        void onRoleGroupSelected(RoleGroupsBean bean, boolean isChecked);
    }
}
