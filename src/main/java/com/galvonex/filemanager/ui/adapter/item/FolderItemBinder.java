/*
 * Binds one row for an FEItemData whose item type is 100, showing the folder name, a formatted
 * file count and a divider on all but the last row. A click on the root view hands the item, the
 * folder name and the config to the FileItemListener, and the item is also stored as the root
 * view's tag.
 */
package com.galvonex.filemanager.ui.adapter.item;

import android.app.Activity;
import android.view.View;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.contract.FileItemListener;
import com.galvonex.module.resource.AppResources;

public class FolderItemBinder extends BaseFileItemBinder {

    public FolderItemBinder(Activity mAct, FileItemListener listener, FEConfig config) {
        super(mAct, listener, config);
    }

    @Override
    public int getItemLayoutId() {
        return AppResources.layout.item_simple_folder;
    }

    @Override
    public boolean isForViewType(Object data, int position) {
        return isFolder((FEItemData) data, position);
    }

    public boolean isFolder(FEItemData data, int position) {
        return data.getItemType() == 100;
    }

    @Override
    public void bindView(ViewHolder holder, Object data, int position) {
        bindFolderItem(holder, (FEItemData) data, position);
    }

    public void bindFolderItem(final ViewHolder holder, final FEItemData item, int position) {
        if (item == null || item.getFileItem() == null) {
            return;
        }
        final FileBean fileBean = item.getFileItem();
        holder.setText(AppResources.id.tvFolderName, fileBean.getFileName());
        // The count is inserted into the fe_file_num_format string resource with String.format, so
        // that resource must hold a placeholder that fits the type getFileCount returns.
        holder.setText(AppResources.id.tvFileNum, String.format(ResourceUtils.getString(AppResources.string.fe_file_num_format), fileBean.getFileCount()));
        holder.setVisible(AppResources.id.divider, position == getCount() - 1 ? false : true);
        // The listener reads the folder name from the final fileBean at click time.
        holder.setOnClickListener(AppResources.id.item_fe_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onFolderItemClick(item, fileBean.getFileName(), config);
                }
            }
        });
        holder.setTag(AppResources.id.item_fe_root, item);
    }
}
