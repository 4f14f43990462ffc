package com.galvonex.filemanager.contract;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.YzjStorageData;

/**
 * desc:文件云盘列表的条目绑定器
 */

public interface StorageItemBinder {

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
    void bindStorageItem(ViewHolder viewHolder, YzjStorageData fileItem);
}
