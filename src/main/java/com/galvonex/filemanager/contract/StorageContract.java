/*
 * Contract for the cloud-disk screen: a view that toggles loading and shows either the cached
 * download records or an empty placeholder, plus a callback that delivers those records once
 * loaded.
 */
package com.galvonex.filemanager.contract;

import com.galvonex.filemanager.bean.YzjStorageData;

import java.util.List;

public interface StorageContract {

    /**
     * 云盘视图
     */
    interface StorageView {
        /**
         * 显示加载框
         */
        void showLoading();

        /**
         * 隐藏加载框
         */
        void dismissLoading();

        /**
         * 显示云盘列表
         */
        void onStoragesLoaded(List<YzjStorageData> cachedFiles);

        /**
         * 无文件数据的占位状态
         */
        void showEmptyState();
    }

    /**
     * 云盘回调接口
     */
    interface StorageListCallback {
        void onStoragesLoaded(List<YzjStorageData> cachedFiles);
    }
}
