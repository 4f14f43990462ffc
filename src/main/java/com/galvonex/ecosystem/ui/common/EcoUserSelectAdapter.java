/*
 * Person row delegate that claims only EcoUser items and leaves binding and selection to
 * PersonSelectAdapter.
 */
package com.galvonex.ecosystem.ui.common;

import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.selection.EcoCheckState;

public class EcoUserSelectAdapter extends PersonSelectAdapter {

    public EcoUserSelectAdapter(boolean checkDisabled, EcoCheckState userSelector) {
        super(checkDisabled, userSelector);
    }

    public boolean isUserItem(AbsSpaceItemView item, int position) {
        // Restricting to EcoUser keeps the EcoUser cast in the base convert valid.
        return item instanceof EcoUser;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isUserItem((AbsSpaceItemView) item, position);
    }
}
