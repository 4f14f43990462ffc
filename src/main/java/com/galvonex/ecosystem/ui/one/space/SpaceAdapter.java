/*
 * Shows a space's rows through two delegates, one for role groups and one for the no-partner row.
 * Both get the same checked flag and registry, so their selection state comes from one source.
 * isDividerHidden decides which rows get no divider below them.
 */
package com.galvonex.ecosystem.ui.one.space;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.selection.SelectionRegistry;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;

import java.util.List;

/**
 * 泛型是所有条目数据的父类
 */
class SpaceAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {

    SpaceAdapter(Context context, List<AbsSpaceItemView> dataList, boolean checked,
                 SelectionListener<RoleGroupsBean> itemClickListener,
                 SelectionListener<SpaceNoPartnerData> itemClickListener2,
                 SelectionRegistry registry) {
        super(context, dataList);
        //这些代理类都要在构造器中添加到list
        addItemViewDelegate(new RoleGroupDelegate(checked, registry, itemClickListener));
        addItemViewDelegate(new NoPartnerDelegate(checked, registry, itemClickListener2));
    }
    /**
     * Hides a divider for an out-of-range position, for a title row, for the last row, or when the
     * next row is a title. The last-row check must come before the next-row lookup, or position
     * size-1 would read past the end. Example with [Title, A, B, Title, C]: 0 is hidden (title), 1
     * is shown, 2 is hidden (next is a title), 4 is hidden (last row).
     */
    boolean isDividerHidden(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= getDatas().size()) {
            return true;
        }
        //title下面的分割线隐藏，当前是title，隐藏分割线
        if (getDatas().get(adapterPosition) instanceof SpaceTitleData) {
            return true;
        }
        //最后一条数据
        if (adapterPosition == getDatas().size() - 1) {
            return true;
        }
        //下一条是title
        if (getDatas().get(adapterPosition + 1) instanceof SpaceTitleData) {
            return true;
        }
        return false;
    }
}
