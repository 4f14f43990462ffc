/*
 * Holds spaces and leagues in one list drawn by a single SpaceItemDelegate. addItems appends a
 * batch, sorts the whole list by the items' natural order and redraws everything.
 */
package com.galvonex.ecosystem.ui.main;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EcoMainListAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {

    private int spaceCount;

    public EcoMainListAdapter(Context context, EcoSelection model, SelectionListener<AbsSpaceItemView> listener, boolean innerOrgData) {
        super(context, new ArrayList<>());
        addItemViewDelegate(new SpaceItemDelegate(model, listener, innerOrgData));
    }

    /**
     * The batch must be non-empty because its first element decides whether it counts as spaces;
     * spaceCount keeps only the latest space batch's size, not a running total.
     */
    public void addItems(List<AbsSpaceItemView> items) {
        if (items.get(0) instanceof SpaceBean) {
            spaceCount = items.size();
        }
        getDatas().addAll(items);
        // Sorting after each append means the two batches interleave by compareTo rather than
        // staying in arrival order.
        Collections.sort(getDatas());
        notifyDataSetChanged();
    }
}
