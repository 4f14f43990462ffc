/*
 * Static layer over the download-record store: each method fetches the StorageSource from the file
 * storage service and returns null, false or 0, or does nothing, when that source is unavailable.
 * getUniqueFileName names a download; it is written to a .tmp path inside the download data folder
 * and finishDownload renames it to its final path. Records whose files have vanished are dropped
 * while listing. getNextIndex hands out numeric name prefixes such as 1_yzj_, choosing the
 * smallest unused number.
 */
package com.galvonex.filemanager.helper;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.android.service.IFileStorageService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.filemanager.api.core.storage.StorageSource;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.log.Logger;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc:下载缓存管理类
 */

public class DownloadCacheManager {
    private static final String TAG = "b";

    private DownloadCacheManager() {
    }

    /**
     * 文件是否下载过
     */
    public static boolean isDownloaded(KdFileInfo fileInfo) {
        // fileInfo must be non-null; it is dereferenced once a source exists.
        StorageSource source = getStorageSource();
        if (source != null) {
            String downloadFileName = fileInfo.getDownloadFileNameCompat();
            // Ordinary files are matched under one source key built from the whole file info; the
            // other branch tries two alternative keys in turn.
            if (!fileInfo.isThirdDemonPreview()) {
                //具有正常文件id的文件
                return source.isFileDownloaded(downloadFileName, YzjStorageData.generateCommFileSource(fileInfo));
            } else {
                boolean isDownloaded = false;

                // The file-id key is tried first, and the download-URL key only when the id is
                // empty or gave no match; with neither value present the result is false.
                if (!TextUtils.isEmpty(fileInfo.getFileId())) {
                    isDownloaded = source.isFileDownloaded(downloadFileName, YzjStorageData.generateFileIdSource(fileInfo.getFileId()));
                }

                if (!isDownloaded) {
                    if (!TextUtils.isEmpty(fileInfo.getNoFileIdDownloadUrl())) {
                        isDownloaded = source.isFileDownloaded(downloadFileName, YzjStorageData.generateThirdNoFileIdSource(fileInfo.getNoFileIdDownloadUrl()));
                    }
                }
                return isDownloaded;
            }
        }
        return false;
    }

    public static String getUniqueFileName(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        String uniqueFileName = fileInfo.getDownloadFileNameCompat();
        // A positive repeat value is used directly as the prefix without consulting the store; for
        // example, 2 with a.pdf gives 2_yzj_a.pdf.
        if (fileInfo.getFileNameRepeatValue() > 0) {
            uniqueFileName = fileInfo.getFileNameRepeatValue() + "_yzj_" + uniqueFileName;
        } else {
            // Otherwise the store picks the name, first under the file-id key and then, if that
            // gave nothing, under the download-URL key.
            StorageSource source = getStorageSource();
            if (source != null) {
                String tmpFileName = null;
                if (!TextUtils.isEmpty(fileInfo.getFileId())) {
                    tmpFileName = source.findAvailableName(uniqueFileName, YzjStorageData.generateFileIdSource(fileInfo.getFileId()));
                }
                if (TextUtils.isEmpty(tmpFileName) && !TextUtils.isEmpty(fileInfo.getNoFileIdDownloadUrl())) {
                    tmpFileName = source.findAvailableName(uniqueFileName, YzjStorageData.generateThirdNoFileIdSource(fileInfo.getNoFileIdDownloadUrl()));
                }
                // The store's answer replaces the name even when it is null or empty, which is the
                // case when neither key is present; without a source, the plain download name is
                // kept.
                uniqueFileName = tmpFileName;
            }
        }
        return uniqueFileName;
    }

    public static String getTempFilePath(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        // Shares getUniqueFileName with getFinalFilePath, so the temporary and final files differ
        // only by suffix; for example, 2_yzj_a.pdf becomes 2_yzj_a.pdf.tmp.
        String fileName = getUniqueFileName(fileInfo);
        String yzjFolder = PathUtils.getYzjDataPath();
        // Plain concatenation, so the data path must already end with a separator, as isSameAsPath
        // in LocalFileLister also expects.
        fileName = yzjFolder + fileName + ".tmp";
        return fileName;
    }

    public static String getFinalFilePath(KdFileInfo fileInfo) {
        // Unlike getTempFilePath, this also returns null for an empty download name.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getDownloadFileNameCompat())) {
            return null;
        }
        String fileName = getUniqueFileName(fileInfo);
        String fileExt = fileInfo.getFileExt();
        // True when an extension is known, a name exists and the name does not already end with
        // that extension. Name 2_yzj_report with ext pdf gives 2_yzj_report.pdf, while 2_yzj_a.pdf
        // is left as it is.
        boolean hasExtension = !TextUtils.isEmpty(fileExt) && !TextUtils.isEmpty(fileName) && !fileName.endsWith("." + fileExt);
        if (hasExtension) {
            fileName = fileName + "." + fileExt;
        }
        String yzjFolder = PathUtils.getYzjDataPath();
        fileName = yzjFolder + fileName;
        return fileName;
    }

    public static void finishDownload(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // Both paths are recomputed here, so the rename finds the .tmp file only if
        // getUniqueFileName resolves to the same name as when the download was written.
        String tempFilePath = getTempFilePath(fileInfo);
        String finalFilePath = getFinalFilePath(fileInfo);

        renameFile(tempFilePath, finalFilePath);
    }

    public static boolean hasValidToken() {
        // A token counts only while logged in, and only when both the token and its secret are
        // non-empty.
        if (!AppPrefs.isLogin()) {
            return false;
        }
        String token = UserPrefs.getToken();
        String tokenSecret = UserPrefs.getTokenSecret();
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret);
    }

    public static List<YzjStorageData> getCachedFiles() {
        // Returns null without a source, and an empty list when there are no records; otherwise it
        // returns the records whose files still exist, in their natural order.
        StorageSource source = getStorageSource();
        if (source != null) {
            List<YzjStorageData> storages = source.getCachedStorages();
            List<YzjStorageData> result = new ArrayList<>();
            if (!ResourceUtils.isEmpty(storages)) {
                for (YzjStorageData data : storages) {
                    Logger.d(TAG, "fetch data:" + data.toString());
                    // Records store names relative to the data folder, so the full path is rebuilt
                    // before checking that the file exists.
                    String filePath = PathUtils.getYzjDataPath() + data.displayName;
                    // 记录对应的文件已不存在时，同时清除记录
                    if (!new File(filePath).exists()) {
                        // Pruning happens while listing, so calling this also deletes stale
                        // records from the store.
                        removeByKey(data.fileKey);
                        continue;
                    }
                    result.add(data);
                }
                if (!ResourceUtils.isEmpty(result)) {
                    Collections.sort(result);
                }
            }
            return result;
        }
        return null;
    }

    public static void clearAllCache() {
        StorageSource source = getStorageSource();
        if (source != null) {
            source.clearAllCache();
        }
    }

    /**
     * Looked up afresh on every call; the service's download source is cast to StorageSource, so
     * it must implement that interface.
     */
    public static StorageSource getStorageSource() {
        IFileStorageService fileStorageService = (IFileStorageService) ServiceLocator.getInstance().getService("FileStorage");
        if (fileStorageService != null) {
            return (StorageSource) fileStorageService.getUserTeamAssociatedDownloadLocalSource();
        }
        return null;
    }

    public static void saveData(YzjStorageData data) {
        StorageSource source = getStorageSource();
        if (source != null) {
            source.saveData(data);
        }
    }

    private static void renameFile(String tempFilePath, String finalFilePath) {
        if (tempFilePath == null || finalFilePath == null) {
            return;
        }
        File tempFile = new File(tempFilePath);
        File finalFile = new File(finalFilePath);
        // The result of renameTo is only logged; callers are not told whether the final file now
        // exists.
        boolean success = tempFile.renameTo(finalFile);
        Logger.d(TAG, "renameDownloadedYzjFile success:" + success);
    }

    /**
     * 从给定的列表中递增查找第一个缺失的数，即未在列表中出现的最小的数 e.g., [0,1,2,3,5,6,8] 则输出 4
     */
    private static int findFirstFreeIndex(List<Integer> indexList) {
        // Collections.max throws on an empty list, so at least one element is required;
        // getNextIndex checks this before calling.
        final int max = Collections.max(indexList);
        int firstMinFree = 0;
        // i and firstMinFree advance together. If every number up to max is present, the loop ends
        // with max + 1, so [0,1,2] gives 3; otherwise the first gap is returned, so [0,1,3] gives
        // 2.
        for (int i = 0; i <= max; i++, firstMinFree++) {
            if (indexList.contains(i)) {
                continue;
            }
            firstMinFree = i;
            break;
        }
        return firstMinFree;
    }

    /**
     * 将已存在的数据集合转为排序后的 List
     */
    public static ArrayList<YzjStorageData> toSortedList(HashMap<String, YzjStorageData> checkedMap) {
        ArrayList<YzjStorageData> result = null;
        // A null or empty map yields null rather than an empty list.
        if (checkedMap != null && checkedMap.size() > 0) {
            result = new ArrayList<>();
            for (Map.Entry<String, YzjStorageData> entry : checkedMap.entrySet()) {
                result.add(entry.getValue());
            }
        }

        if (!ResourceUtils.isEmpty(result)) {
            // Only the map values are kept; their order comes from YzjStorageData's natural
            // ordering.
            Collections.sort(result);
        }
        return result;
    }

    /**
     * 一组文件的总大小
     */
    public static long getTotalSize(HashMap<String, YzjStorageData> checkedMap) {
        // Null or empty input gives 0; otherwise the sizes are summed, so records of 100 and 250
        // give 350.
        List<YzjStorageData> list = toSortedList(checkedMap);
        if (ResourceUtils.isEmpty(list)) {
            return 0;
        }
        long totalSize = 0;
        for (YzjStorageData data : list) {
            totalSize += data.fileSize;
        }
        return totalSize;
    }

    /**
     * 根据 fileKey 删除一条已保存的缓存
     */
    private static void removeByKey(String fileKey) {
        StorageSource source = getStorageSource();
        if (source != null) {
            source.removeByKey(fileKey);
        }
    }

    /**
     * Passes its argument straight to StorageSource.queryByUser; getNextIndex calls it with a file
     * key.
     */
    private static List<YzjStorageData> queryByUser(String userId) {
        StorageSource source = getStorageSource();
        if (source != null) {
            return source.queryByUser(userId);
        }
        return null;
    }

    public static YzjStorageData queryByName(String filePath) {
        StorageSource source = getStorageSource();
        if (source != null) {
            return source.queryByName(filePath);
        }
        return null;
    }

    /**
     * 完整路径转换成相对路径（相对于 PathUtils.getYzjDataPath()）
     */
    private static String toRelativePath(String filePathWithPrefix) {
        String prefix = PathUtils.getYzjDataPath();
        String relativePath = null;
        // Only a non-empty path that starts with the data folder gets a result, and anything else
        // returns null; for example, <data>2_yzj_a.pdf gives 2_yzj_a.pdf.
        if (!TextUtils.isEmpty(filePathWithPrefix) && !TextUtils.isEmpty(prefix) && filePathWithPrefix.startsWith(prefix)) {
            relativePath = filePathWithPrefix.replaceAll(prefix, "");
        }
        return relativePath;
    }

    /**
     * 删除一条已存在的 YzjStorageData 数据, 根据文件的存储路径
     */
    public static void deleteByPath(String filePath) {
        // Paths outside the data folder have no relative name, so nothing is removed for them.
        String displayName = toRelativePath(filePath);
        if (TextUtils.isEmpty(displayName)) {
            return;
        }

        // The record is found by its relative display name and then removed through its file key;
        // a record without a key is left in place.
        YzjStorageData data = queryByName(displayName);
        if (data != null && !TextUtils.isEmpty(data.fileKey)) {
            removeByKey(data.fileKey);
        }
    }

    /**
     * 获取一个可用的文件名下标
     */
    public static int getNextIndex(String fileKey) {
        // An empty key, or no matching records, gives index 0.
        if (!TextUtils.isEmpty(fileKey)) {
            List<YzjStorageData> list = queryByUser(fileKey);
            if (!ResourceUtils.isEmpty(list)) {
                List<Integer> indexList = new ArrayList<>();
                for (YzjStorageData data : list) {
                    // Names without a numeric prefix count as 0. For example, a.pdf, 1_yzj_a.pdf
                    // and 3_yzj_a.pdf give [0,1,3], so the next index is 2.
                    indexList.add(parseIndex(data.displayName));
                }
                return findFirstFreeIndex(indexList);
            }
        }
        return 0;
    }

    /**
     * 由文件名（带下标前缀）中解析出下标数字 e.g. 1_yzj_xyz.jpg，解析出1
     */
    private static int parseIndex(String filenameWithPrefix) {
        int index = 0;
        if (!TextUtils.isEmpty(filenameWithPrefix)) {
            // Splits on every underscore and reads only the first piece.
            String[] items = filenameWithPrefix.split("_");
            if (items.length > 0) {
                try {
                    // A non-numeric first piece such as a.pdf throws NumberFormatException, which
                    // is caught, leaving the index at 0.
                    index = Integer.parseInt(items[0]);
                } catch (Exception e) {

                }
            }
        }
        return index;
    }
}
