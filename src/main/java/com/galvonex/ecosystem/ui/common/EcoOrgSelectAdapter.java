/*
 * Row delegate for EcoOrgInfo items. It shows the org's name and a count of 0, and it leaves check
 * storage in an EcoOrgNode and click forwarding to TagSelectAdapter.
 */
package com.galvonex.ecosystem.ui.common;

import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.selection.EcoOrgNode;

public class EcoOrgSelectAdapter extends TagSelectAdapter {

    public EcoOrgSelectAdapter(boolean checkDisabled, EcoOrgNode selector, CheckChangeListener listener) {
        super(checkDisabled, selector, listener);
    }

    @Override
    public String getItemName(AbsSpaceItemView item) {
        return getOrgName((EcoOrgInfo) item);
    }

    public String getOrgName(EcoOrgInfo item) {
        return item.getName();
    }

    public boolean isOrgItem(AbsSpaceItemView item, int position) {
        // Claiming only EcoOrgInfo rows here keeps the casts in getItemName and getItemCount
        // valid.
        return item instanceof EcoOrgInfo;
    }

    @Override
    public int getItemCount(AbsSpaceItemView item) {
        return getOrgCount((EcoOrgInfo) item);
    }

    public int getOrgCount(EcoOrgInfo item) {
        // Always 0; the count view is hidden by the base adapter anyway.
        return 0;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isOrgItem((AbsSpaceItemView) item, position);
    }
}
