/*
 * Holds the space and league rows of the link screen in one sorted list and tells the divider
 * decoration where the space section ends.
 */
package com.galvonex.ecosystem.ui.linkspace;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LinkSpaceAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {

    private int spaceCount;

    LinkSpaceAdapter(Context context,EcoSelection selectionStore )  {
        super(context, new ArrayList<AbsSpaceItemView>());
        addItemViewDelegate(new LinkSpaceItemCallback(selectionStore));
    }

    /**
     * The caller must pass a non-empty list, since index 0 is read; after each append the whole
     * list is re-sorted by the items' own ordering and fully refreshed.
     */
    void addItems(List<AbsSpaceItemView> items) {
        // remember how many spaces there are, to place the section divider after the last one
        if (items.get(0) instanceof SpaceBean) {
            spaceCount = items.size();
        }
        getDatas().addAll(items);
        Collections.sort(getDatas());
        notifyDataSetChanged();
    }

    /**
     * True for every position except spaceCount - 1: with 3 spaces only position 2 returns false.
     * Before any spaces arrive spaceCount is 0, so no position matches.
     */
    boolean shouldShowDivider(int position) {
        return position != spaceCount - 1;
    }
}
