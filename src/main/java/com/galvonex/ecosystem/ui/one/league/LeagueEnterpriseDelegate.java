/*
 * Binds LeagueEnterpriseBean rows for AbsSpaceSelectAdapter, supplying each row's name, share
 * count and checked state. The checked state lives in the league's EcoOrgNode, keyed by each
 * bean's EcoTagData, not in the bean. Check changes update that node first and then reach the
 * listener, while clicks go straight to the listener. Every override casts the AbsSpaceItemView to
 * LeagueEnterpriseBean, which holds for rows that isForViewType matched.
 */
package com.galvonex.ecosystem.ui.one.league;

import androidx.annotation.NonNull;

import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.AbsSpaceSelectAdapter;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.ecosystem.ui.main.EcoTagData;

/**
 * 伙伴模式的企业数据
 * 名称、数量以及checkbox的处理
 */
public class LeagueEnterpriseDelegate extends AbsSpaceSelectAdapter {

    /**
     * The node the fragment got from the data manager; this delegate mutates it directly when rows
     * are checked.
     */
    private EcoOrgNode selection;
    /**
     * Receives clicks unchanged, and check changes only after the node was updated.
     */
    private SelectionListener<LeagueEnterpriseBean> listener;

    LeagueEnterpriseDelegate(boolean checked, EcoOrgNode selection,
                             SelectionListener<LeagueEnterpriseBean> listener) {
        super(checked);
        this.selection = selection;
        this.listener = listener;
    }

    public String getEnterpriseName(LeagueEnterpriseBean bean){
        return bean.getName();
    }
    @NonNull
    @Override
    public String getItemName(@NonNull AbsSpaceItemView data) {
        return getEnterpriseName((LeagueEnterpriseBean) data);
    }

    public void notifyItemClick(int position, LeagueEnterpriseBean object, boolean selected){
        listener.notifyItemClick(position, object, selected);
    }
    @Override
    public void onItemClick(int position, @NonNull AbsSpaceItemView object, boolean selected) {
        notifyItemClick(position, (LeagueEnterpriseBean) object, selected);
    }

    public boolean isEnterpriseItem(AbsSpaceItemView item, int position){
        // Matches by runtime type only; the position is not used.
        return item instanceof LeagueEnterpriseBean;
    }
    @Override
    public boolean isForViewType(@NonNull Object item, int position) {
        return isEnterpriseItem((AbsSpaceItemView) item, position);
    }

    public int getShareCount(LeagueEnterpriseBean bean){
        // The row's count shows the bean's share number.
        return bean.getShareNumber();
    }
    @Override
    public int getItemCount(@NonNull AbsSpaceItemView data) {
        return getShareCount((LeagueEnterpriseBean) data);
    }

    @Override
    public void onCheckChanged(int position, @NonNull AbsSpaceItemView data, boolean isSelected) {
        onItemChecked(position, (LeagueEnterpriseBean) data, isSelected);
    }


    /**
     * A row counts as checked exactly when the node holds the bean's tag, so the state survives
     * rebinding and redraws.
     */
    public boolean isEnterpriseChecked(LeagueEnterpriseBean data){
        return selection.containsTag(data.getEcoTagData());
    }
    @Override
    public boolean isItemChecked(@NonNull AbsSpaceItemView data) {
        return isEnterpriseChecked((LeagueEnterpriseBean) data);
    }

    public void onItemChecked(int position, LeagueEnterpriseBean data, boolean isSelected){
        // An alias of the shared field, so the add or remove below changes the same node other
        // code reads.
        EcoOrgNode tmp = selection;
        EcoTagData ecoTagData = data.getEcoTagData();
        if (isSelected) {
            tmp.addTag(ecoTagData);
        } else {
            tmp.removeTag(ecoTagData);
        }
        // Called after the node changed, so the listener already sees the new selection.
        listener.onCheckChanged(position,data,isSelected);
    }
}
