/*
 * Binds every non-null row of the space and league list and keeps checked state in an EcoSelection
 * model: a check adds the item, an uncheck removes it by id, and isItemChecked reads the state
 * back from the model. Two listener calls stay separate: onItemClick forwards to the listener's
 * onCheckChanged, while this class's own onCheckChanged updates the model first and then calls
 * notifyItemClick.
 */
package com.galvonex.ecosystem.ui.main;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.AbsSpaceSelectAdapter;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.res.base.R;

public class SpaceItemDelegate extends AbsSpaceSelectAdapter {

    private EcoSelection model;
    private SelectionListener<AbsSpaceItemView> listener;
    private boolean showOrgArrow;

    SpaceItemDelegate(EcoSelection model, SelectionListener<AbsSpaceItemView> listener, boolean showOrgArrow) {
        super(false);
        this.model = model;
        this.listener = listener;
        this.showOrgArrow = showOrgArrow;
    }

    @Override
    public String getItemName(AbsSpaceItemView itemData) {
        return itemData.getName();
    }

    @Override
    public void onItemClick(int position, AbsSpaceItemView itemData, boolean checked) {
        listener.onCheckChanged(position, itemData, checked);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item != null;
    }

    @Override
    public int getItemCount(AbsSpaceItemView item) {
        return 0;
    }

    @Override
    public void convert(ViewHolder holder, AbsSpaceItemView item, int position) {
        super.convert(holder, item, position);
        // Spaces get the space section title, plus the type badge only for a main enterprise;
        // other items get the league title and no badge.
        if (item instanceof SpaceBean) {
            holder.setTextRes(R.id.eco_item_title, R.string.eco_space_text);
            holder.setVisible(R.id.eco_item_space_type, ((SpaceBean) item).isMainEnterprise());
        } else {
            holder.setTextRes(R.id.eco_item_title, R.string.eco_league_text);
            holder.setVisible(R.id.eco_item_space_type, false);
        }
        holder.setVisible(R.id.eco_item_space_org_arrow, showOrgArrow);
        // The title row shows only where isShowTitle is set, which EcoMainFragment does for the
        // first item of each batch.
        holder.setVisible(R.id.eco_item_title, item.isShowTitle());
    }

    @Override
    public void onCheckChanged(int position, AbsSpaceItemView itemData, boolean checked) {
        // Any item that is not a SpaceBean is cast to LeagueBean, so only these two types may
        // reach this method.
        boolean isSpace = itemData instanceof SpaceBean;
        if (checked) {
            if (isSpace) {
                model.addSpace((SpaceBean) itemData, true);
            } else {
                model.addLeague((LeagueBean) itemData, true);
            }
        } else {
            if (isSpace) {
                model.removeSpace(itemData.getId());
            } else {
                model.removeLeague(itemData.getId());
            }
        }
        // The listener is told only after the model changes, so it sees the new selection.
        listener.notifyItemClick(position, itemData, checked);
    }

    @Override
    public boolean isItemChecked(AbsSpaceItemView item) {
        // Spaces and leagues are looked up in separate sets by id, so a space and a league with
        // the same id do not share a checked state.
        if (item instanceof SpaceBean) {
            return model.isSpaceSelected(item.getId());
        }
        return model.isLeagueSelected(item.getId());
    }
}
