package com.galvonex.filemanager.contract;

import com.galvonex.filemanager.data.StorageFileInfo;

/**
 * Selection events that mirror FileListView, so a view can be driven through this callback.
 */
public interface FileActionCallback {
    /**
     * 设置多选
     */
    void setMultiSelect(boolean flag);

    /**
     * 设置可以选择状态
     */
    void setCheckable(boolean flag);

    /**
     * 文件选中或者取消
     *
     * @param isAdd    是否添加
     * @param fileInfo 选中的文件
     */
    void onFileStatusChanged(boolean isAdd, StorageFileInfo fileInfo);

    /**
     * 清除多选的勾选
     */
    void onSelectionCleared();
}
