/*
 * Binds each row of the link-space list and keeps its checkbox in step with a shared EcoSelection.
 * Rows are told apart by runtime type: SpaceBean rows are treated as spaces and every other item
 * as a league, both for the labels shown and for which selection set is read or changed.
 */
package com.galvonex.ecosystem.ui.linkspace;

import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.resource.eco.R;
import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.AbsSpaceSelectAdapter;

/**
 * Description: 关联生态圈 item 回调
 */
public class LinkSpaceItemCallback extends AbsSpaceSelectAdapter {

    private EcoSelection selectionStore;

    LinkSpaceItemCallback(EcoSelection store) {
        super(false);
        selectionStore = store;
    }

    @Override
    public String getItemName(AbsSpaceItemView item) {
        return item.getName();
    }

    @Override
    public void onItemClick(int position, AbsSpaceItemView item, boolean check) {

    }

    /**
     * The title text and the type marker depend on the item type, and the marker shows only for
     * spaces flagged as main enterprise. The whole row forwards its click to the check view, so a
     * tap anywhere on the row acts like a tap on the checkbox.
     */
    @Override
    public void convert(final ViewHolder holder, AbsSpaceItemView item, int position) {
        super.convert(holder, item, position);
        if (item instanceof SpaceBean) {
            holder.setTextRes(R.id.eco_item_title, R.string.eco_space_text);
            holder.setVisible(R.id.eco_item_space_type, ((SpaceBean) item).isMainEnterprise());
        } else {
            holder.setTextRes(R.id.eco_item_title, R.string.eco_league_text);
            holder.setVisible(R.id.eco_item_space_type, false);
        }
        holder.setVisible(R.id.eco_item_space_org_arrow,false);
        holder.setVisible(R.id.eco_item_title, item.isShowTitle());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.getView(R.id.eco_item_space_org_check).performClick();
            }
        });
    }

    /**
     * Accepts any non-null item, so this one delegate serves every row of the adapter.
     */
    @Override
    public boolean isForViewType(Object item, int position) {
        return item != null;
    }

    @Override
    public int getItemCount(AbsSpaceItemView item) {
        return 0;
    }

    /**
     * Checking adds the bean to the store and unchecking removes by id. Any item that is not a
     * SpaceBean is cast to LeagueBean, so only these two types may be placed in the list.
     */
    @Override
    public void onCheckChanged(int position, AbsSpaceItemView object, boolean check) {
        boolean isSpace = object instanceof SpaceBean;
        if (check) {
            if(isSpace){
                selectionStore.addSpace((SpaceBean)object, true);
            }else{
                selectionStore.addLeague((LeagueBean)object,true);
            }
        } else {
            if (isSpace) {
                selectionStore.removeSpace(object.getId());
            } else {
                selectionStore.removeLeague(object.getId());
            }
        }
    }

    /**
     * Checked state is read from the store rather than from the row, so rows rebound after
     * scrolling or a refresh show the right state, including ids pre-selected from the intent.
     */
    @Override
    public boolean isItemChecked(AbsSpaceItemView object) {
        if (object instanceof SpaceBean) {
            return selectionStore.isSpaceSelected(object.getId());
        }
        return selectionStore.isLeagueSelected(object.getId());
    }
}
