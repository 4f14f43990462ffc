package com.galvonex.filemanager.contract;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;

/**
 * desc:文件、文件夹列表的条目绑定器
 */

public interface FileItemBinder {

    /**
     * 当前条目的类型
     *
     * @return int
     */
    int getItemType();

    /**
     * 将数据映射到列表条目所包含的视图
     *
     * @param viewHolder 当前条目的视图
     * @param fileItem   当前条目的实体对象
     */
    void bindFileItem(ViewHolder viewHolder, FEItemData fileItem, FEConfig feConfig);

    /**
     * 按指定路径绑定条目数据
     *
     * @param fileItem   FEItemData
     * @param filePath   String
     * @param shareFeCfg FEConfig
     */
    void bindFileItemWithPath(FEItemData fileItem, String filePath, FEConfig shareFeCfg);
}
