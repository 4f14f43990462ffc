/*
 * Backs the storage list with one item binder and sends each row tap to the model as a checked or
 * unchecked selection. The tapped row's icon is updated directly. setData replaces the whole list
 * under a static lock and redraws it.
 */
package com.galvonex.filemanager.ui.adapter;

import android.app.Activity;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.contract.StorageItemListener;
import com.galvonex.filemanager.model.StorageSectionModel;
import com.galvonex.module.filemanager.R;

import java.util.List;

public class FSAdapter extends MultiItemTypeAdapter<YzjStorageData> implements StorageItemListener {

    private StorageSectionModel model;
    private static final Object sLock = new Object();

    public FSAdapter(Activity act, StorageSectionModel model, List<YzjStorageData> dataList) {
        super(act, dataList);
        this.model = model;
        this.addItemDelegate(new com.galvonex.filemanager.ui.adapter.item.StorageItemBinder(act, this));
    }

    /**
     * Flips the item's isCheck value and sends the new state to the model, then updates only this
     * row's icon without a full redraw.
     */
    @Override
    public void onStorageItemClick(ViewHolder holder, YzjStorageData data) {
        if (data == null) {
            return;
        }

        boolean isCheck = !data.isCheck;
        model.selectItem(isCheck, data);
        holder.setImageResource(R.id.ivCheck, isCheck ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
    }

    @Override
    public int getItemCount() {
        if (ResourceUtils.isEmpty(mDatas)) {
            return 0;
        }
        return mDatas.size();
    }

    /**
     * Returns the full backing list, whatever the check state of each item.
     */
    public List<YzjStorageData> getSelectedItems() {
        return mDatas;
    }

    /**
     * The static lock is shared across all FSAdapter instances, and the clear and addAll happen
     * together before one redraw.
     */
    public void setData(List<YzjStorageData> dataList) {
        synchronized (sLock) {
            this.mDatas.clear();
            this.mDatas.addAll(dataList);
            notifyDataSetChanged();
        }
    }
}
