package com.galvonex.ui.adapter.viewholder;

/**
 * View types of the lists built from ListItem rows.
 */
public final class ItemViewType {
    private ItemViewType() {
    }

    public interface ViewType {
        int ROLE_ITEM = 1;
    }
}
