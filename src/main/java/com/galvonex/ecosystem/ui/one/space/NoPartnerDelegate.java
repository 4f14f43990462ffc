/*
 * Binds SpaceNoPartnerData rows, which list a space's members that have no partner group, for
 * AbsSpaceSelectAdapter. The row shows a fixed string resource and the member count. Its checked
 * state comes from a SelectionHandle that the registry returns for the row's space id, not from a
 * tag. Checking activates or removes that handle and then notifies the listener, while clicks go
 * straight to the listener.
 */
package com.galvonex.ecosystem.ui.one.space;

import androidx.annotation.NonNull;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.eco.res.R;
import com.galvonex.ecosystem.selection.SelectionHandle;
import com.galvonex.ecosystem.selection.SelectionRegistry;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.AbsSpaceSelectAdapter;
import com.galvonex.ecosystem.ui.common.SelectionListener;

/**
 * 显示未加入伙伴的数据
 */
public class NoPartnerDelegate extends AbsSpaceSelectAdapter {
    /**
     * Looked up on every check change and every checked-state query, with the row's space id as
     * key.
     */
    private SelectionRegistry registry;
    private SelectionListener<SpaceNoPartnerData> listener;

    NoPartnerDelegate(boolean checkable, SelectionRegistry registry,
                      SelectionListener<SpaceNoPartnerData> listener) {
        super(checkable);
        this.registry = registry;
        this.listener = listener;
    }

    @NonNull
    @Override
    public String getItemName(@NonNull AbsSpaceItemView data) {
        return getNoPartnerText((SpaceNoPartnerData) data);
    }

    /**
     * Ignores its argument, so every no-partner row shows the same label.
     */
    public String getNoPartnerText(SpaceNoPartnerData data){
        return ResourceUtils.getString(R.string.eco_no_partner);
    }

    @Override
    public void onItemClick(int position, @NonNull AbsSpaceItemView object, boolean selected) {
        notifyItemClick(position, (SpaceNoPartnerData) object, selected);
    }

    public void notifyItemClick(int position, SpaceNoPartnerData data, boolean selected){
        listener.notifyItemClick(position, data, selected);
    }

    @Override
    public boolean isForViewType(@NonNull Object item, int position) {
        return isNoPartnerItem((AbsSpaceItemView) item, position);
    }

    public boolean isNoPartnerItem(AbsSpaceItemView item, int position){
        // Matches by runtime type only; the position is not used.
        return item instanceof SpaceNoPartnerData;
    }
    @Override
    public int getItemCount(@NonNull AbsSpaceItemView data) {
        return getMemberCount((SpaceNoPartnerData) data);
    }

    public int getMemberCount(SpaceNoPartnerData data){
        // The count passed to the SpaceNoPartnerData constructor.
        return data.getCount();
    }

    @Override
    public void onCheckChanged(int position, @NonNull AbsSpaceItemView data, boolean isSelected) {
        updateSelection(position, (SpaceNoPartnerData) data, isSelected);
    }

    public void updateSelection(int position, SpaceNoPartnerData data, boolean isSelected){
        // Looked up again by space id; isNoPartnerSelected uses the same lookup, so the next bind
        // reads the handle's state through isActive.
        SelectionHandle handle = registry.getSpaceActivation(data.getSpaceId());
        if (isSelected) {
            handle.activate();
        } else {
            handle.remove();
        }
        // Called after the handle changed, so the listener sees the updated state.
        listener.onCheckChanged(position, data,isSelected);
    }

    @Override
    public boolean isItemChecked(@NonNull AbsSpaceItemView data) {
        return isNoPartnerSelected((SpaceNoPartnerData) data);
    }
    public boolean isNoPartnerSelected(SpaceNoPartnerData data){
        return registry.getSpaceActivation(data.getSpaceId()).isActive();
    }
}
