/*
 * Binds one row for an FEItemData whose item type is 101, filling the name, size, thumbnail or
 * suffix icon, date, time, source and check mark from its FileBean. The row's root view reports
 * clicks to the FileItemListener with the holder, item and config, and carries the item as its
 * tag.
 */
package com.galvonex.filemanager.ui.adapter.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.icon.FileIconUtils;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.filemanager.contract.FileItemListener;
import com.galvonex.module.resource.AppResources;

public class FileItemBinder extends BaseFileItemBinder {

    public FileItemBinder(Activity mAct, FileItemListener listener, FEConfig config) {
        super(mAct, listener, config);
    }

    @Override
    public int getItemLayoutId() {
        return AppResources.layout.item_simple_file;
    }

    @Override
    public boolean isForViewType(Object data, int position) {
        return isFile((FEItemData) data, position);
    }

    public boolean isFile(FEItemData data, int position) {
        return data.getItemType() == 101;
    }

    @Override
    public void bindView(ViewHolder holder, Object data, int position) {
        bindFileItem(holder, (FEItemData) data, position);
    }

    /**
     * Returns without touching any view when the item or its FileBean is null.
     */
    public void bindFileItem(final ViewHolder holder, final FEItemData item, int position) {
        if (item == null || item.getFileItem() == null) {
            return;
        }
        FileBean fileBean = item.getFileItem();
        holder.setText(AppResources.id.tvFileName, fileBean.getFileName());
        String fileSize = FileOpener.formatSizeShort(fileBean.getFileSize());
        // 视频和图片加载缩略图，其他文件按后缀显示图标
        ImageView iconImageView = (ImageView) holder.getView(AppResources.id.ivIcon);
        if (iconImageView != null) {
            // Video suffixes go through loadFileResultImage and image suffixes through
            // loadFileImage, each given a type icon and a default picture. Any other suffix gets a
            // static icon from getFileIcon.
            if (FileOpener.isVideoPath(fileBean.getSuffix())) {
                FileIconUtils.loadFileResultImage(mAct, fileBean.getFilePath(), iconImageView, AppResources.drawable.v10_file_icon_video, AppResources.drawable.image_default_pic);
            } else if (FileOpener.isImagePath(fileBean.getSuffix())) {
                FileIconUtils.loadFileImage(mAct, fileBean.getFilePath(), iconImageView, AppResources.drawable.v10_file_icon_image, AppResources.drawable.image_default_pic);
            } else {
                iconImageView.setImageResource(FileIconUtils.getFileIcon(fileBean.getSuffix(), false));
            }
        }
        holder.setText(AppResources.id.tvFileSize, fileSize);
        holder.setText(AppResources.id.tvModifyDay, DateUtil.formatDateSlash(fileBean.getDate()));
        holder.setText(AppResources.id.tvSourceFrom, fileBean.sourceName);
        holder.setText(AppResources.id.tvModifyMin, DateUtil.formatTimeShort(fileBean.getDate()));
        // Hides the divider only on the last row: with 5 items, position 4 equals 5 - 1 and hides
        // it. Without a listener the count is 0, so every row keeps its divider.
        holder.setVisible(AppResources.id.divider, position == getCount() - 1 ? false : true);
        //设置选中图标
        holder.setImageResource(AppResources.id.ivCheck, item.isCheck() ? AppResources.drawable.common_select_check : AppResources.drawable.common_select_uncheck);
        // A new listener is attached on each bind, so a recycled view reports the item it now
        // shows rather than an earlier one.
        holder.setOnClickListener(AppResources.id.item_fe_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileItemClick(holder, item, config);
                }
            }
        });
        // Storing the item as the root view's tag lets code that holds only the view find the
        // bound item.
        holder.setTag(AppResources.id.item_fe_root, item);
    }
}
