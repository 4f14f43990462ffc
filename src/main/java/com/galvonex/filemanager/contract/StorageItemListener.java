package com.galvonex.filemanager.contract;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.YzjStorageData;

/**
 * desc:文件云盘列表条目的点击监听
 */

public interface StorageItemListener {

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
    void onStorageItemClick(ViewHolder viewHolder, YzjStorageData fileItem);
}
