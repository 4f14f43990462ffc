/*
 * Runs two storage tasks for a screen through a FileActionCallback: clearing the cache and
 * gathering storage statistics. Each public method first updates the callback on the calling
 * thread. It then hands the blocking work to RxThreads.subscribeAsync and reports the emitted
 * result back through the callback. The class holds no state, and the callback may be null because
 * every use of it is null-checked.
 */
package com.galvonex.filemanager.helper;

import android.os.Environment;
import android.os.StatFs;

import com.galvonex.common.util.FileUtils2;
import com.galvonex.filemanager.contract.FileActionCallback;
import com.galvonex.filemanager.data.StorageFileInfo;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class LifecycleHelper {
    /**
     * The selection is cleared before the cache work starts. The boolean returned by
     * CacheCleaner.clearAll is then passed to setMultiSelect.
     */
    public static void clearCache(FileActionCallback callback) {
        if (callback != null)
            callback.onSelectionCleared();
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(CacheCleaner.clearAll());
                e.onComplete();
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if (callback != null)
                    callback.setMultiSelect(result);
            }
        });
    }

    /**
     * If StatFs throws, the block values stay 0, so every SD card size comes out as 0. Each size
     * is block size times block count: 4096-byte blocks with 1000 available give 4,096,000
     * available bytes. Used size is total minus available.
     */
    private static StorageFileInfo collectStorageInfo() {
        StorageFileInfo storageFileInfo = new StorageFileInfo();
        File path = Environment.getExternalStorageDirectory();
        long TotalBlocks = 0;
        long blockSize = 0;
        long AvailableBlocks = 0;
        long AvailableSizes = 0;
        try {
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSizeLong();
            TotalBlocks = stat.getBlockCountLong();
            AvailableBlocks = stat.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AvailableSizes = blockSize * AvailableBlocks;
        // The product is computed in long arithmetic and only then widened to double.
        double sdCardTotalSize = blockSize * TotalBlocks;
        storageFileInfo.setSdCardTotalSize(sdCardTotalSize);
        storageFileInfo.setSdCardAvailableSize(AvailableSizes);
        storageFileInfo.setSdCardUsedSize(sdCardTotalSize - AvailableSizes);
        double yzjFileTotalSize = FileUtils2.getFileSize(PathUtils.getYzjFileDir());
        storageFileInfo.setYzjFileTotalSize(yzjFileTotalSize);
        storageFileInfo.setDownloadSize(FileUtils2.getFileSize(PathUtils.getDownloadDir()));
        storageFileInfo.setCacheSize(CacheCleaner.getCacheSize());
        storageFileInfo.setYzjFileRatio((float) (yzjFileTotalSize / sdCardTotalSize));
        storageFileInfo.setSelectedItems(DownloadCacheManager.getCachedFiles());
        storageFileInfo.setDownloadPath(PathUtils.getDownloadDir());

        return storageFileInfo;
    }

    /**
     * checkable is applied to the callback at once and passed again with the result, so both calls
     * see the same value.
     */
    public static void loadStorageInfo(final boolean checkable, final FileActionCallback callback) {
        if (callback != null)
            callback.setCheckable(checkable);
        RxThreads.subscribeAsync(new ObservableOnSubscribe<StorageFileInfo>() {
            @Override
            public void subscribe(ObservableEmitter<StorageFileInfo> e) throws Exception {
                e.onNext(collectStorageInfo());
                e.onComplete();
            }
        }, new Consumer<StorageFileInfo>() {
            @Override
            public void accept(StorageFileInfo result) throws Exception {
                if (callback != null)
                     callback.onFileStatusChanged(checkable,result);
            }
        });
    }
}
