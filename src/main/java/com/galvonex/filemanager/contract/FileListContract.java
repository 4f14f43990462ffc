package com.galvonex.filemanager.contract;

import com.galvonex.filemanager.data.StorageFileInfo;

/**
 * desc:文件列表
 */

public interface FileListContract {

    /**
     * 文件列表页面的ui行为：显示多选文件
     */
    interface FileListView {

        /**
         * 隐藏加载视图
         */
        void dismissLoading();

        /**
         * 多选功能
         *
         * @param isMultiSelect 是否多选
         */
        void setMultiSelect(boolean isMultiSelect);

        /**
         * 显示选中的状态
         *
         * @param isMultiSelect 是否需要选中状态
         */
        void setCheckable(boolean isMultiSelect);

        /**
         * 选中/取消选中文件后，传递结果给ui
         *
         * @param isSingleAdd 是否是单独新增，true是单独增加，false是取消选择
         * @param info        选中的文件
         */
        void onFileStatusChanged(boolean isSingleAdd, StorageFileInfo info);

        /**
         * 清除勾选项后，传递结果给ui
         */
        void onSelectionCleared();
    }
}
