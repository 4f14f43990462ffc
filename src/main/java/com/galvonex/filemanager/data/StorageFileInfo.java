package com.galvonex.filemanager.data;

import com.galvonex.filemanager.bean.YzjStorageData;

import java.util.List;

/**
 * Description：存储信息
 *
 */
public class StorageFileInfo {
    /**
     * 缓存路径
     */
    private String path;
    /**
     * 文件总大小
     */
    private double totalSize;
    /**
     * 已使用大小
     */
    private double usedSize;
    /**
     * 缓存大小
     */
    private double cacheSize;
    /**
     * 下载的文档大小
     */
    private double docSize;
    /**
     * 下载的图片大小
     */
    private double imageSize;
    /**
     * 下载的视频大小
     */
    private double videoSize;
    /**
     * 当前清理的进度
     */
    private float progress;
    /**
     * The list reference is kept as given, not copied. onRelease clears it, so any other holder of
     * the same list sees it emptied.
     */
    private List<YzjStorageData> selectedItems;

    public void setTotalSize(double size) {
        this.totalSize = size;
    }

    public void setUsedSize(double usedSize) {
        this.usedSize = usedSize;
    }

    public void setCacheSize(double size) {
        this.cacheSize = size;
    }

    public void setDocSize(double docSize) {
        this.docSize = docSize;
    }

    public void setImageSize(double imageSize) {
        this.imageSize = imageSize;
    }

    public void setVideoSize(double videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Stored without any range check.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }


    /**
     * Package-private, read by StorageCleaner.restoreSelection.
     */
    List<YzjStorageData> getSelectedItems() {
        return this.selectedItems;
    }

    public String getPath() {
        return path;
    }

    public double getTotalSize() {
        return totalSize;
    }

    public double getUsedSize() {
        return usedSize;
    }

    public double getCacheSize() {
        return cacheSize;
    }

    public double getDocSize() {
        return docSize;
    }

    public double getImageSize() {
        return imageSize;
    }

    public double getVideoSize() {
        return videoSize;
    }

    public void setSelectedItems(List<YzjStorageData> data) {
        this.selectedItems = data;
    }

    /**
     * 释放缓存的数据;
     */
    public void onRelease() {
        // Clearing before dropping the reference empties the list for other holders too. Calling
        // this again is a no-op.
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

}
