/*
 * Connects storage statistics loading to a file-list view. Construction registers a local
 * broadcast receiver for the store-model action, which reloads the statistics; StorageSectionModel
 * sends that action after a clean. Statistics are requested from FileStorageManager with this
 * model as the FileActionCallback, and each callback is forwarded to the view. onDestroy must be
 * called to unregister the receiver and release FileStorageManager's data.
 */
package com.galvonex.filemanager.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.filemanager.FileStorageManager;
import com.galvonex.filemanager.contract.FileActionCallback;
import com.galvonex.filemanager.contract.FileListContract;
import com.galvonex.filemanager.data.StorageFileInfo;
import com.galvonex.filemanager.helper.CacheCleaner;
import com.galvonex.filemanager.helper.LifecycleHelper;
import com.galvonex.log.Logger;

public class FileStoreManageModel implements FileActionCallback {
    private static final String TAG = "b";
    private FileListContract.FileListView router;
    /**
     * Calls loadStats(false) on each broadcast. It is registered with the application context, so
     * it stays registered until onDestroy runs.
     */
    private BroadcastReceiver storeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "receive load store model broadcast.");
            loadStats(false);
        }
    };


    public FileStoreManageModel(FileListContract.FileListView router) {

        this.router = router;
        //注册本地广播
        registerStoreReceiver();
    }

    private void registerStoreReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvonex.actions.LOAD_STORE_MODEL");
        LocalBroadcastManager.getInstance(AppContextHolder.getApplication()).registerReceiver(storeReceiver,
                intentFilter);
    }

    /**
     * 注销广播
     */
    private void unregisterStoreReceiver() {
        LocalBroadcastManager.getInstance(AppContextHolder.getApplication()).unregisterReceiver(storeReceiver);
    }

    @Override
    public void onFileStatusChanged(boolean checked, StorageFileInfo extra) {
        router.onFileStatusChanged(checked, extra);
    }

    @Override
    public void onSelectionCleared() {
        router.onSelectionCleared();
    }


    public void registerLoader() {
        // Passes this model to LifecycleHelper.clearCache.
        LifecycleHelper.clearCache(this);
    }

    public void reloadAndRefresh() {
        //手动刷新缓存信息
        CacheCleaner.clearAdvancedCache();
        // The advanced cache is cleared before reloading, so the statistics reflect the clear.
        loadStats(false);
    }

    public void refreshView() {
        router.dismissLoading();
    }

    @Override
    public void setCheckable(boolean status) {
        router.setCheckable(status);
    }

    @Override
    public void setMultiSelect(boolean isMultiMode) {
        router.setMultiSelect(isMultiMode);
        // Changing multi-select mode also reloads the statistics.
        loadStats(false);
    }

    public void loadStats(boolean needRefresh) {
        // needRefresh is passed through unchanged; every caller in this class passes false.
        FileStorageManager.getInstance().loadStoreModel(needRefresh, this);
    }


    public void onDestroy() {
        // Unregistering first means no broadcast can start a load after the release.
        unregisterStoreReceiver();
        FileStorageManager.getInstance().onRelease();
    }
}
