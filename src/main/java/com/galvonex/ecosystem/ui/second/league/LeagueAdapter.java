package com.galvonex.ecosystem.ui.second.league;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.logic.CheckState;
import com.galvonex.ecosystem.logic.SelectionNode;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.CheckStateDelegate;
import com.galvonex.ecosystem.ui.common.OrgItemDelegate;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.common.SpaceTitleDelegate;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the league page: title rows, check-state rows and org rows, each drawn by its own
 * delegate.
 */
class LeagueAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {
    LeagueAdapter(Context context, List<AbsSpaceItemView> data, SelectionNode orgNode, CheckState orgCheckState, boolean selected, TagSelectAdapter.CheckChangeListener<EcoOrgInfo> listener) {
        super(context, data);
        addItemViewDelegate(new SpaceTitleDelegate());
        addItemViewDelegate(new CheckStateDelegate(selected, orgCheckState));

        addItemViewDelegate(new OrgItemDelegate(selected, orgNode, listener));


    }

    /**
     * Appended items are merged by their natural order, so late arrivals land by sort key rather
     * than at the end.
     */
    public void addItems(List<AbsSpaceItemView> teams) {
        getItems().addAll(teams);
        Collections.sort(getItems());
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions hide the divider; otherwise it is hidden on titles, on the last row
     * and on the row just before a title.
     */
    public boolean isDividerHidden(int position) {
        if (position < 0 || position >= getItems().size()) {
            return true;
        }
        return getItems().get(position) instanceof SpaceTitleData || position == getItems().size() - 1|| getItems().get(position+1) instanceof SpaceTitleData;
    }
}
