/*
 * Binds one selectable space or org row: its name, a count view that is always hidden, and a check
 * icon. Subclasses decide how checked state is read and stored, and what a row click does. Tapping
 * the row calls onItemClick. Tapping the icon flips the state and calls onCheckChanged. With
 * checkDisabled the icon shows a fixed disabled image, and only the row tap is wired.
 */
package com.galvonex.ecosystem.ui.common;

import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.resources.app.AppResource;

public abstract class AbsSpaceSelectAdapter<D extends AbsSpaceItemView> implements RecyclerItemDelegate<AbsSpaceItemView> {

    /**
     * When true, rows cannot be toggled and row clicks report the item as checked.
     */
    private boolean checkDisabled;

    public AbsSpaceSelectAdapter(boolean checkDisabled) {
        this.checkDisabled = checkDisabled;
    }

    protected void bindCheck(final ViewHolder holder, boolean checked) {
        holder.setImageResource(AppResource.Id.eco_item_space_org_check,
                checked ? AppResource.Drawable2.common_select_check : AppResource.Drawable2.common_select_uncheck);
    }

    public abstract void onItemClick(int position, D item, boolean isChecked);

    public abstract boolean isItemChecked(D item);

    public abstract void onCheckChanged(int position, D item, boolean isChecked);

    public abstract String getItemName(D item);

    public abstract int getItemCount(D item);

    @Override
    public void convert(final ViewHolder holder, final AbsSpaceItemView originItem, int position) {
        // Unchecked cast; callers must route only D items here, which subclasses do through
        // isForViewType.
        final D item = (D) originItem;
        // the count view is always hidden
        holder.setText(AppResource.Id.eco_item_space_org_name, getItemName(item))
                .setText(AppResource.Id.eco_item_space_org_count, String.valueOf(getItemCount(item)))
                .setVisible(AppResource.Id.eco_item_space_org_count, false);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it follows moves made
                // since binding. With checkDisabled the reported state is always true.
                onItemClick(holder.getAdapterPosition(), item, checkDisabled || isItemChecked(item));
            }
        });
        if (checkDisabled) {
            holder.setImageResource(AppResource.Id.eco_item_space_org_check,
                    AppResource.Drawable2.common_btn_check_disable);
        } else {
            bindCheck(holder, isItemChecked(item));
            holder.getView(AppResource.Id.eco_item_space_org_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state comes from the subclass, not from the icon. The icon is
                    // redrawn before the subclass is told, so the subclass must store the new
                    // state for the next bind to match.
                    boolean checked = !isItemChecked(item);
                    bindCheck(holder, checked);
                    onCheckChanged(holder.getAdapterPosition(), item, checked);
                }
            });
        }
    }


    @Override
    public final int getItemLayoutId() {
        // final, so every subclass shares this row layout and its view ids.
        return AppResource.Layout2.eco_item_space_org;
    }
}
