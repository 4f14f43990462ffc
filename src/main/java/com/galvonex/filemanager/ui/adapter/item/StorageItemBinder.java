/*
 * Binds a YzjStorageData into the same row layout used for files, taking the name, size, icon,
 * source, download date and time, and check state straight from the data's fields. Unlike the
 * FEItemData binders it needs no config and reports clicks to a StorageItemListener, which also
 * supplies the row count for the last-row divider.
 */
package com.galvonex.filemanager.ui.adapter.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.icon.FileIconUtils;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.filemanager.contract.StorageItemListener;
import com.galvonex.module.resource.AppResources;
import com.galvonex.utils.PathUtils;

public class StorageItemBinder implements RecyclerItemDelegate {
    private Activity mAct;
    private StorageItemListener listener;

    public StorageItemBinder(Activity mAct, StorageItemListener listener) {
        this.mAct = mAct;
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId() {
        return AppResources.layout.item_simple_file;
    }

    @Override
    public boolean isForViewType(Object data, int position) {
        return isStorageItem((YzjStorageData) data, position);
    }

    /**
     * Returns true for every item, so this binder claims each row of the list it is registered
     * with. isForViewType still casts to YzjStorageData first, so any other data type throws
     * ClassCastException.
     */
    public boolean isStorageItem(YzjStorageData data, int position) {
        return true;
    }

    @Override
    public void bindView(ViewHolder holder, Object data, int position) {
        bindStorageItem(holder, (YzjStorageData) data, position);
    }

    public void bindStorageItem(final ViewHolder holder, final YzjStorageData storageData, int position) {
        if (storageData == null) {
            return;
        }
        holder.setText(AppResources.id.tvFileName, storageData.fileName);
        String fileSize = StringUtils2.formatFileSize(String.valueOf(storageData.fileSize));
        // 视频和图片加载缩略图，其他文件按后缀显示图标
        ImageView iconImageView = (ImageView) holder.getView(AppResources.id.ivIcon);
        if (iconImageView != null) {
            // The thumbnail path is getFileDir() with displayName appended by plain concatenation,
            // not built from fileName. The icon choice still goes by fileExt.
            String path = PathUtils.getFileDir() + storageData.displayName;
            if (FileOpener.isVideoPath(storageData.fileExt)) {
                FileIconUtils.loadFileResultImage(mAct, path, iconImageView, AppResources.drawable.v10_file_icon_video, AppResources.drawable.image_default_pic);
            } else if (FileOpener.isImagePath(storageData.fileExt)) {
                FileIconUtils.loadFileImage(mAct, path, iconImageView, AppResources.drawable.v10_file_icon_image, AppResources.drawable.image_default_pic);
            } else {
                iconImageView.setImageResource(FileIconUtils.getFileIcon(storageData.fileExt, false));
            }
        }
        holder.setText(AppResources.id.tvFileSize, fileSize);
        holder.setText(AppResources.id.tvSourceFrom, storageData.sourceName);
        holder.setText(AppResources.id.tvModifyDay, DateUtil.formatDateSlash(storageData.downloadTime));
        holder.setText(AppResources.id.tvModifyMin, DateUtil.formatTimeShort(storageData.downloadTime));
        // Same last-row rule as the file binders: the divider is hidden only when the position
        // equals the listener's count minus one, and it stays visible when there is no listener.
        holder.setVisible(AppResources.id.divider, position == getCount() - 1 ? false : true);
        //设置选中图标
        holder.setImageResource(AppResources.id.ivCheck, storageData.isCheck ? AppResources.drawable.common_select_check : AppResources.drawable.common_select_uncheck);
        // Clicks pass the holder and the storage item, and the item is also kept as the root
        // view's tag.
        holder.setOnClickListener(AppResources.id.item_fe_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStorageItemClick(holder, storageData);
                }
            }
        });
        holder.setTag(AppResources.id.item_fe_root, storageData);
    }

    /**
     * Repeats the base binder's count logic because this class does not extend BaseFileItemBinder.
     */
    int getCount() {
        int count = 0;
        if (this.listener != null) {
            count = this.listener.getItemCount();
        }
        return count;
    }
}
