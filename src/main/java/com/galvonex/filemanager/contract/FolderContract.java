/*
 * Folder-browsing contract with two parts. The view shows loaded entries, an empty state, errors
 * and the loading indicator, and exposes its Activity. The callback hands over a path together
 * with its loaded entries.
 */
package com.galvonex.filemanager.contract;

import android.app.Activity;

import com.galvonex.filemanager.bean.FEItemData;

import java.util.List;

public interface FolderContract {
    /**
     * 文件夹视图
     */
    interface FolderView {
        /**
         * 出错显示弹窗
         */
        void showError(int errId);

        /**
         * 隐藏加载框
         */
        void dismissLoading();

        /**
         * 加载成功后，显示文件夹
         */
        void onFilesLoaded(String path, List<FEItemData> data);

        /**
         * 没有文件夹
         */
        void onEmpty();

        /**
         * 获取Activity
         */
        Activity getActivity();
    }


    /**
     * 文件夹回调接口
     */
    interface FolderListCallback {
        /**
         * 获取到文件夹列表后返回
         */
        void onFilesLoaded(String filePath, List<FEItemData> fileList);
    }


}
