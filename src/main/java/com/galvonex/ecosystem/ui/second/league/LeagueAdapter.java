/*
 * Recycler adapter for a league list that mixes title rows, user rows and org rows, each drawn by
 * its own item delegate registered in the constructor. Later rows arrive through addItems, which
 * appends to the list, re-sorts all of it and redraws it. isDividerHidden tells the divider
 * decoration where no line should be drawn.
 */
package com.galvonex.ecosystem.ui.second.league;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.selection.EcoCheckState;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.EcoOrgSelectAdapter;
import com.galvonex.ecosystem.ui.common.EcoUserSelectAdapter;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.common.SpaceTitleSelectAdapter;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;

import java.util.Collections;
import java.util.List;

class LeagueAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {
    LeagueAdapter(Context context, List<AbsSpaceItemView> data, EcoOrgNode orgNode, EcoCheckState orgCheckState, boolean selected, TagSelectAdapter.CheckChangeListener<EcoOrgInfo> listener) {
        super(context, data);
        addItemViewDelegate(new SpaceTitleSelectAdapter());
        addItemViewDelegate(new EcoUserSelectAdapter(selected, orgCheckState));

        addItemViewDelegate(new EcoOrgSelectAdapter(selected, orgNode, listener));


    }

    public void addItems(List<AbsSpaceItemView> teams) {
        getDatas().addAll(teams);
        // Sorting by the items' natural order mixes the new rows in with the existing ones instead
        // of leaving them at the tail, so any position may shift; a full notifyDataSetChanged is
        // therefore used.
        Collections.sort(getDatas());
        notifyDataSetChanged();
    }

    public boolean isDividerHidden(int position) {
        if (position < 0 || position >= getDatas().size()) {
            return true;
        }
        // Hidden on a title row, on the last row and on the row just above a title. For example,
        // with [title, user, user, title, org], positions 0, 2, 3 and 4 hide and only 1 shows. The
        // last-row test comes before position+1 is read, so the lookup never runs past the end.
        return getDatas().get(position) instanceof SpaceTitleData || position == getDatas().size() - 1|| getDatas().get(position+1) instanceof SpaceTitleData;
    }
}
