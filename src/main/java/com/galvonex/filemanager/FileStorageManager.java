/*
 * A lazily created singleton that holds one storage callback and forwards selection data to it.
 * Setting the callback, dispatching data and running the storage load all take the same lock, so
 * none of them overlap; the getter and onRelease read the field without it.
 */
package com.galvonex.filemanager;

import android.text.TextUtils;

import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.contract.FileActionCallback;
import com.galvonex.filemanager.helper.LifecycleHelper;
import com.galvonex.filemanager.data.StorageFileInfo;
import com.galvonex.log.Logger;
import com.galvonex.utils.PathUtils;

import java.util.List;

/**
 * description ：维护文件存储回调
 */
public class FileStorageManager {

    /**
     * Used only as the log tag for the two load messages.
     */
    private static final String TAG = "d";

    private StorageFileInfo storeCallback;


    private static volatile FileStorageManager instance;

    private static final Object lock = new Object();

    /**
     * Double-checked locking on the class object. The volatile field ensures other threads see a
     * fully constructed instance.
     */
    public static FileStorageManager getInstance() {
        if (instance == null) {
            synchronized (FileStorageManager.class) {
                if (instance == null) {
                    instance = new FileStorageManager();
                }
            }
        }
        return instance;
    }

    public void setStoreCallback(StorageFileInfo storeCallback) {
        synchronized (lock) {
            this.storeCallback = storeCallback;
        }
    }

    public void loadStoreModel(boolean showProgress, FileActionCallback callback) {
        Logger.d(TAG, "load store model.");
        synchronized (lock) {
            Logger.d(TAG, "load store...");
            // The load runs while the lock is held, so setStoreCallback and dispatchStorageData
            // wait until it returns.
            LifecycleHelper.loadStorageInfo(showProgress, callback);
        }
    }

    public StorageFileInfo getStoreCallback() {
        return storeCallback;
    }

    public void dispatchStorageData(List<YzjStorageData> dataList) {
        synchronized (lock) {
            // Forwards the list only when a callback is set and its path is non-empty and equal to
            // the download directory; otherwise the data is dropped.
            if (storeCallback != null && !TextUtils.isEmpty(storeCallback.getPath()) && TextUtils.equals(PathUtils.getDownloadDir(), storeCallback.getPath())) {
                storeCallback.setSelectedItems(dataList);
            }
        }
    }

    public void onRelease() {
        // Copying the field to a local makes the null check and the call use the same object.
        StorageFileInfo storeCallback = this.storeCallback;
        if (storeCallback != null) {
            storeCallback.onRelease();
        }
    }

}
