/*
 * A multi-type RecyclerView adapter over one list of AbsSpaceItemView, registering three item-view
 * delegates for titles, users and organizations. Batches of rows are appended and the whole list
 * is re-sorted, so sections fall into place whatever order their loads finish in. isDividerHidden
 * answers a divider decoration's per-row question.
 */
package com.galvonex.ecosystem.ui.user;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.selection.EcoCheckState;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.common.EcoOrgSelectAdapter;
import com.galvonex.ecosystem.ui.common.SpaceTitleSelectAdapter;
import com.galvonex.ecosystem.ui.common.EcoUserSelectAdapter;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;

import java.util.Collections;
import java.util.List;

class SpaceUserAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {

    /**
     * singleSelect goes to both the user and organization delegates, checkCacheState only to the
     * user delegate, and listener only to the organization delegate.
     */
    SpaceUserAdapter(Context context, List<AbsSpaceItemView> dataList, EcoOrgNode orgNode, EcoCheckState checkCacheState, boolean singleSelect, TagSelectAdapter.CheckChangeListener<EcoOrgInfo> listener) {
        super(context, dataList);
        addItemViewDelegate(new SpaceTitleSelectAdapter());
        addItemViewDelegate(new EcoUserSelectAdapter(singleSelect, checkCacheState));
        addItemViewDelegate(new EcoOrgSelectAdapter(singleSelect, orgNode, listener));

    }

    /**
     * Synchronized so two batches cannot interleave their append and sort on the shared list.
     * Collections.sort is stable, so items that compare equal keep their insertion order.
     */
    public synchronized void addItems(List<AbsSpaceItemView> items) {
        getDatas().addAll(items);
        Collections.sort(getDatas());
        notifyDataSetChanged();
    }

    /**
     * Hidden below a title, below the last row, on the row just above a title, and for
     * out-of-range positions. Example [Title, A, B, Title2, C]: position 1 shows a divider, while
     * positions 0, 2, 3 and 4 are hidden.
     */
    public boolean isDividerHidden(int position) {
        if (position >= 0 && position < getDatas().size()) {
            AbsSpaceItemView firstItem = getDatas().get(position);
            if (firstItem instanceof SpaceTitleData) {
                return true;
            } else if (position == getDatas().size() - 1) {
                return true;
            } else {
                // Safe from overflow because the last-index case returned above.
                AbsSpaceItemView nextItem = getDatas().get(position + 1);
                if (nextItem instanceof SpaceTitleData) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }
}
