package com.galvonex.filemanager.contract;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;

/**
 * desc:文件、文件夹列表条目的点击监听
 */

public interface FileItemListener {

    /**
     * 列表条目的数量
     *
     * @return int
     */
    int getItemCount();

    /**
     * 将数据映射到列表条目所包含的视图
     *
     * @param viewHolder 当前条目的视图
     * @param fileItem   当前条目的实体对象
     */
    void onFileItemClick(ViewHolder viewHolder, FEItemData fileItem, FEConfig feConfig);

    /**
     * 按指定路径绑定条目数据
     *
     * @param fileItem   FEItemData
     * @param filePath   String
     * @param shareFeCfg FEConfig
     */
    void onFolderItemClick(FEItemData fileItem, String filePath, FEConfig shareFeCfg);
}
