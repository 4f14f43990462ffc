/*
 * Backs the storage list screen. It tracks checked cache items in a map keyed by fileKey, hands
 * loading and deleting to a StorageCleaner built with this model as its callback, and forwards
 * loaded lists to the view. After a clean it shows the remaining list and broadcasts the
 * store-model action so the statistics model reloads.
 */
package com.galvonex.filemanager.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.ui.res.AppResources;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.contract.StorageContract;
import com.galvonex.filemanager.data.StorageCleaner;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：存储首页MODEL
 *
 */
public class StorageSectionModel implements StorageContract.StorageListCallback {
    private static final String TAG = "c";
    /**
     * Items without a fileKey are never stored here, so they are never counted as selected or
     * handed to the cleaner.
     */
    private HashMap<String, YzjStorageData> selectedItems;
    private StorageContract.StorageView view;
    private StorageCleaner cleaner;

    public StorageSectionModel(StorageContract.StorageView view) {
        this.selectedItems = new HashMap<>();
        this.view = view;
        this.cleaner = new StorageCleaner(this);
    }

    /**
     * 刷新Select File相关信息;
     */
    private void updateSelection(boolean checked, YzjStorageData data) {
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(data.fileKey)) {
            return;
        }

        String fileKey = data.fileKey;
        if (checked) {
            getSelectedItems().put(fileKey, data);
        } else {
            getSelectedItems().remove(fileKey);
        }

    }

    public void selectItem(boolean selected, YzjStorageData storageData) {
        // The item's own flag is set even when updateSelection skips it for a missing key.
        storageData.isCheck = selected;
        updateSelection(selected, storageData);
        // showLoading is called after each toggle.
        this.view.showLoading();
    }

    public HashMap<String, YzjStorageData> getSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new HashMap<>();
        }
        return selectedItems;
    }

    public void loadCacheSelection() {
        // Shows the selection stored in FileStorageManager if there is one; otherwise loads the
        // cached files.
        cleaner.restoreSelection();
    }

    public void refreshView() {
        this.view.dismissLoading();
    }


    public void clearCache(final Activity activity, final List<YzjStorageData> dataList) {
        // A null or finishing activity skips the whole clean: no dialog and no callback.
        if (activity != null && !activity.isFinishing()) {
            LoadingDialogHelper.getInstance().showLoadingResCancelable(activity,
                    AppResources.string.fm_file_clearing, false, false);
            int itemSize;
            itemSize = ResourceUtils.isEmpty(dataList) ? 0 : dataList.size();
            final HashMap<String, YzjStorageData> map = getSelectedItems();
            // Both the map and its sorted copy are passed; cleanFiles removes deleted keys from
            // this same map on the background thread.
            final ArrayList<YzjStorageData> selectedData = DownloadCacheManager.toSortedList(map);
            // True when the map holds as many entries as the list. For example, 5 items with 5
            // selected gives true, and an empty list with nothing selected also gives true.
            boolean selectAll = (itemSize == map.size());
            cleaner.cleanFiles(selectAll, dataList, map, selectedData, new StorageCleaner
                    .ResultCallback() {
                @Override
                public void onResult(List<YzjStorageData> dataList) {
                    LoadingDialogHelper.getInstance().updateLoadingText(ResourceUtils.getString2(AppResources.string
                            .fm_clear_cache_success));
                    // The remaining list replaces the view's data before the broadcast is sent.
                    onStoragesLoaded(dataList);
                    view.showLoading();
                    //发出存储模块的广播通知，刷新存储的统计量
                    LocalBroadcastManager.getInstance(AppContextHolder.getApplication()).sendBroadcast(new Intent("com.galvonex.actions.LOAD_STORE_MODEL"));
                }
            });
        }
    }

    @Override
    public void onStoragesLoaded(List<YzjStorageData> dataList) {
        if (view != null) {
            view.onStoragesLoaded(dataList);
        }
    }

    /**
     * 全选功能
     */
    public void selectAll(List<YzjStorageData> dataList) {
        if (!ResourceUtils.isEmpty(dataList)) {
            List<YzjStorageData> repoData = new ArrayList<>(dataList);
            // Only the sizes are compared: if the map already holds at least as many entries as
            // the list, nothing happens, even when the entries are different items.
            if (dataList.size() <= getSelectedItems().size()) {
                Logger.d(TAG, "you has already select all.");
                return;
            }
            for (YzjStorageData data : repoData) {
                data.isCheck = true;
                this.updateSelection(true, data);
            }
            // The view gets the copy, whose elements are the same objects as the originals, now
            // all checked.
            onStoragesLoaded(repoData);
            this.view.showLoading();
        }
    }

    public void onDestroy() {
        // Only the selection is cleared before the view is shown its empty state.
        getSelectedItems().clear();
        this.view.showEmptyState();
    }
}
