/*
 * Store for download records (YzjStorageData), which can be looked up by file key, user and name.
 * DownloadCacheManager fetches an implementation from the file storage service on every call and
 * wraps each operation here.
 */
package com.galvonex.filemanager.api.core.storage;

import com.galvonex.filemanager.bean.YzjStorageData;

import java.util.List;

/**
 * desc:下载数据操作接口
 */
public interface StorageSource {

    void saveData(YzjStorageData data);

    /**
     * 获取下载目录下的所有记录的文件数据
     */
    List<YzjStorageData> getCachedStorages();

    void clearAllCache();

    boolean isFileDownloaded(String filePath, String sourceId);

    /**
     * 从存储记录中，查找一个可以保存文件的名字
     */
    String findAvailableName(String displayName, String source);

    List<YzjStorageData> queryByUser(String userId);

    void removeByKey(String fileKey);

    YzjStorageData queryByName(String filePath);
}
