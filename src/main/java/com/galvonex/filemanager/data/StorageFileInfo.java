/*
 * Holds storage statistics for display, together with a list of selected cache items. Values are
 * plain fields set and read through accessors whose names differ from the field names; for
 * example, setSdCardUsedSize writes docSize, which getUsedStorageSize returns. The selected-item
 * list is shared by reference, and onRelease empties it and drops it.
 */
package com.galvonex.filemanager.data;

import com.galvonex.filemanager.bean.YzjStorageData;

import java.util.List;

/**
 * Description：存储信息
 *
 */
public class StorageFileInfo {
    /**
     * 下载目录
     */
    private String path;
    /**
     * 手机存储总大小
     */
    private double totalSize;
    /**
     * 本应用文件总大小
     */
    private double usedSize;
    /**
     * 其他缓存大小
     */
    private double cacheSize;
    /**
     * 手机已用空间
     */
    private double docSize;
    /**
     * 下载文件大小
     */
    private double imageSize;
    /**
     * 手机剩余空间
     */
    private double videoSize;
    /**
     * 本应用文件占手机存储的比例
     */
    private float progress;
    /**
     * Held by reference: setSelectedItems does not copy, so the clear in onRelease also empties
     * the list the caller passed in.
     */
    private List<YzjStorageData> selectedItems;

    public void setSdCardTotalSize(double size) {
        this.totalSize = size;
    }

    public void setYzjFileTotalSize(double usedSize) {
        this.usedSize = usedSize;
    }

    public void setCacheSize(double size) {
        this.cacheSize = size;
    }

    public void setSdCardUsedSize(double docSize) {
        this.docSize = docSize;
    }

    public void setDownloadSize(double imageSize) {
        this.imageSize = imageSize;
    }

    public void setSdCardAvailableSize(double videoSize) {
        this.videoSize = videoSize;
    }

    public void setYzjFileRatio(float progress) {
        this.progress = progress;
    }

    /**
     * Returned as stored; no range is enforced on this value.
     */
    public float getYzjFileRatio() {
        return progress;
    }


    /**
     * Package-private, so only classes in this package, such as StorageCleaner, can read the
     * selection.
     */
    List<YzjStorageData> getSelectedItems() {
        return this.selectedItems;
    }

    public String getPath() {
        return path;
    }

    public double getSdCardTotalSize() {
        return totalSize;
    }

    public double getAppStorageSize() {
        return usedSize;
    }

    public double getCacheSize() {
        return cacheSize;
    }

    public double getUsedStorageSize() {
        return docSize;
    }

    public double getDownloadSize() {
        return imageSize;
    }

    public double getFreeStorageSize() {
        return videoSize;
    }

    public void setSelectedItems(List<YzjStorageData> data) {
        this.selectedItems = data;
    }

    /**
     * 释放缓存的数据;
     */
    public void onRelease() {
        if (selectedItems != null) {
            // Emptying the list before dropping the reference means any other holder sees it empty
            // as well. A second call does nothing because of the null check.
            selectedItems.clear();
            selectedItems = null;
        }
    }

    public void setDownloadPath(String path) {
        this.path = path;
    }

}
