/*
 * Delegate for SpaceTitleData header rows. isForViewType claims them, and convert casts each one
 * and binds its title and divider.
 */
package com.galvonex.ecosystem.ui.common;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.resources.app.AppResource;

public class SpaceTitleSelectAdapter implements RecyclerItemDelegate {

    public void convertItem(ViewHolder holder, AbsSpaceItemView originItem, int position) {
        SpaceTitleData item = (SpaceTitleData) originItem;
        // no top divider above the first item
        holder.setVisible(AppResource.Id.eco_item_space_title_top_divider, position != 0 && item.isShowDivider())
                .setText(AppResource.Id.eco_item_space_title, item.getTitle());
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // The raw delegate type passes Object, so every item reaching here must be an
        // AbsSpaceItemView.
        convertItem(holder, (AbsSpaceItemView) item, position);
    }

    public boolean isTitleItem(AbsSpaceItemView item, int position) {
        return item instanceof SpaceTitleData;
    }

    @Override
    public int getItemLayoutId() {
        return AppResource.Layout2.eco_item_space_title;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // The cast throws ClassCastException for a list item that is not an AbsSpaceItemView.
        return isTitleItem((AbsSpaceItemView) item, position);
    }
}
