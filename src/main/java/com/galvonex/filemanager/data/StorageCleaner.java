/*
 * Deletes selected download-cache files and loads the cached file list, both off the main thread
 * through RxThreads. cleanFiles runs deleteSelected in the background and hands the remaining list
 * to a ResultCallback. restoreSelection replays the selected items saved in FileStorageManager's
 * StorageFileInfo to the presenter, or reloads cached files from DownloadCacheManager if none is
 * stored. onFileStatusChanged is the only FileActionCallback method with a body: it stores the
 * given StorageFileInfo in FileStorageManager, which is what restoreSelection later reads.
 */
package com.galvonex.filemanager.data;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.filemanager.FileStorageManager;
import com.galvonex.filemanager.api.core.storage.StorageSource;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.contract.FileActionCallback;
import com.galvonex.filemanager.contract.StorageContract;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.log.Logger;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Description：处理缓存清理逻辑
 *
 */
public class StorageCleaner implements FileActionCallback {
    private static final String TAG = "b";
    private StorageContract.StorageListCallback presenter;

    public StorageCleaner(StorageContract.StorageListCallback callback) {
        this.presenter = callback;
    }

    /**
     * Receives the list left after a clean, on the consumer side of the RxThreads subscription.
     */
    public interface ResultCallback {
        void onResult(List<YzjStorageData> dataList);
    }

    /**
     * Works on a copy of list, so the caller's list keeps its entries. checkedItems, however, is
     * changed in place: each key whose file was removed is dropped from it.
     */
    private List<YzjStorageData> deleteSelected(boolean selectAll, List<YzjStorageData> list,
                                                HashMap<String, YzjStorageData> checkedItems, List<YzjStorageData>
                                                        selectedData) {
        List<String> cleanedFileKeyList = new ArrayList<>();
        List<YzjStorageData> cleanedList = new ArrayList<>(list);
        try {
            if (!ResourceUtils.isEmpty(selectedData)) {
                Logger.d(TAG, "delete files invoke selectAll:" + selectAll);

                StorageSource storageSource = DownloadCacheManager.getStorageSource();
                for (YzjStorageData data : selectedData) {
                    // The display name is appended to the download directory with no separator
                    // added, so the path is only right if getDownloadDir ends in one.
                    String path = PathUtils.getDownloadDir() + data.displayName;
                    // A file counts as cleaned only if the delete succeeds and a storage source
                    // exists. If the source is null, the file is still deleted but its entry stays
                    // in the cache record, the selection map and the returned list.
                    if (FileUtils2.deleteFile(path) && storageSource != null) {
                        storageSource.removeByKey(data.fileKey);

                        cleanedFileKeyList.add(data.fileKey);
                        checkedItems.remove(data.fileKey);
                        //通知相册刷新
                        MediaFileUtils.scanMediaFile(path);
                    }
                }
            }
            // This second pass drops from the copy each entry whose non-empty fileKey was cleaned.
            // For example, list [A, B, C] with A and C deleted returns [B]. contains on a list is
            // linear, so the cost grows with list size times the number cleaned.
            if (!ResourceUtils.isEmpty(cleanedFileKeyList)) {
                Iterator<YzjStorageData> iterator = cleanedList.iterator();
                while (iterator.hasNext()) {
                    YzjStorageData data = iterator.next();
                    if (!TextUtils.isEmpty(data.fileKey) && cleanedFileKeyList.contains(data.fileKey)) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "delete select files occur exception:" + e.getMessage());
        }
        return cleanedList;
    }

    private void loadStorageData() {
        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<YzjStorageData>>() {
            @Override
            public void subscribe(
                    ObservableEmitter<List<YzjStorageData>> emitter)
                    throws Exception {
                // getCachedFiles runs on the background side; its result goes to both the
                // presenter and FileStorageManager.
                emitter.onNext(DownloadCacheManager.getCachedFiles());
                emitter.onComplete();
            }
        }, new Consumer<List<YzjStorageData>>() {
            @Override
            public void accept(List<YzjStorageData> list) throws Exception {
                if (presenter != null) {
                    presenter.onStoragesLoaded(list);
                }
                // Dispatch to FileStorageManager happens even when no presenter is attached.
                FileStorageManager.getInstance().dispatchStorageData(list);
            }
        });
    }

    @Override
    public void onFileStatusChanged(boolean checked, StorageFileInfo extra) {
        if (extra != null) {
            // A null extra is ignored, so any info stored earlier is kept.
            FileStorageManager.getInstance().setStoreCallback(extra);
        }
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void setCheckable(boolean status) {
    }


    @Override
    public void setMultiSelect(boolean isMultiMode) {
    }

    /**
     * 清理选择的文件; 并回调ResultCallback, 用以处理清理完成后的操作
     */
    public void cleanFiles(final boolean selectAll,
                           final List<YzjStorageData> dataList,
                           final HashMap<String, YzjStorageData> selectedItems,
                           final List<YzjStorageData> selecteData,
                           final ResultCallback callback) {
        // All inputs are captured and read on the background thread, and selectedItems is also
        // changed there by deleteSelected.
        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<YzjStorageData>>() {
            @Override
            public void subscribe(
                    ObservableEmitter<List<YzjStorageData>> emitter)
                    throws Exception {
                emitter.onNext(deleteSelected(selectAll, dataList, selectedItems, selecteData));
                emitter.onComplete();
            }
        }, new Consumer<List<YzjStorageData>>() {
            @Override
            public void accept(List<YzjStorageData> o) throws Exception {
                if (callback != null) {
                    callback.onResult(o);
                }
            }
        });
    }

    public void restoreSelection() {
        // Info stored by onFileStatusChanged takes priority over a fresh load.
        StorageFileInfo info = FileStorageManager.getInstance().getStoreCallback();
        if (info != null) {
            if (presenter != null) {
                List<YzjStorageData> data = info.getSelectedItems();
                // data is null if no selection was set on the info, and it is passed on as is.
                presenter.onStoragesLoaded(data);
            }
        } else {
            //需自己加载更新一次数据
            loadStorageData();
        }
    }
}
