/*
 * Item delegate that claims PartnerBean rows in a multi-type list and gives the shared
 * TagSelectAdapter row the partner's name as its label and its user count as its number. The
 * selected flag, org node and typed check listener go straight to the base class.
 */
package com.galvonex.ecosystem.ui.second.space;

import com.galvonex.ecosystem.data.PartnerBean;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;

public class PartnerItemDelegate extends TagSelectAdapter {
    public PartnerItemDelegate(boolean selected, EcoOrgNode orgNode, CheckChangeListener<PartnerBean> listener) {
        super(selected, orgNode, listener);
    }

    public String getPartnerTitle(PartnerBean t) {
        return t.getPartnerName();
    }



    @Override
    public String getItemName(AbsSpaceItemView data) {
        // The cast relies on isForViewType claiming only PartnerBean rows; any other row routed
        // here would throw ClassCastException.
        return getPartnerTitle((PartnerBean) data);
    }


    public boolean isPartner(AbsSpaceItemView data, int position) {
        return data instanceof PartnerBean;
    }


    public int getPartnerUserCount(PartnerBean bean) {
        return bean.getUserCount();
    }

    @Override
    public int getItemCount(AbsSpaceItemView data) {
        // The count shown is the partner's user count, under the same cast rule as getItemName.
        return getPartnerUserCount((PartnerBean) data);
    }

    @Override
    public boolean isForViewType(Object t, int position) {
        return isPartner((AbsSpaceItemView) t, position);
    }
}
