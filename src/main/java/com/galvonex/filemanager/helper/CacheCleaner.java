/*
 * Clears the app's cache folders and prunes old downloads. buildCacheDirs maps each cache location
 * to a 0/1 flag, and getCacheSize adds up the sizes of the locations that exist. clearAll deletes
 * those locations in map order; only if every deletion succeeds does it walk the download folder
 * and remove files last modified more than 90 days ago, skipping the download data folder.
 * clearAdvancedCache separately delegates to an optional hook supplied by the file storage
 * service.
 */
package com.galvonex.filemanager.helper;

import com.galvonex.android.service.IFileStorageService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.filemanager.api.core.advanced.AdvancedInvoker;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.HybridAppFiles;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 负责缓存清理
 */

public class CacheCleaner {
    /**
     * 递归清理（指定文件夹dir内的文件和子文件夹）
     *
     * @param dir 被清理的目录
     */
    private static void deleteExpiredFiles(File dir, long currentTime, String ignoreFolderPath) {
        // Handles one folder level and recurses into subfolders; only files are deleted, never the
        // folders themselves.
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a readable directory; a null or empty listing ends
        // this branch.
        if (children == null || children.length == 0) {
            return;
        }

        for (File f : children) {
            if (f.isFile()) {
                long updateTime = f.lastModified();
                // A lastModified of 0 means the time is unknown, so such files are kept.
                if (updateTime > 0) {
                    long interval = currentTime - updateTime;
                    // 7776000000 ms is 90 × 24 × 3600 × 1000. A file last changed 100 days ago has
                    // an interval of 8640000000 and is deleted; one changed 89 days ago
                    // (7689600000) is kept.
                    if (interval > 7776000000L) {//上次修改时间到现在超过90天
                        // The delete result is not checked, so a file that cannot be deleted is
                        // kept without notice.
                        f.delete();
                    }
                }
            } else if (f.isDirectory()) {
                // The ignored folder is matched by exact absolute path with a trailing separator,
                // and its whole subtree is skipped.
                boolean isIgnorePath = LocalFileLister.isSameAsPath(f, ignoreFolderPath);
                // 此路径是被忽略的路径
                if (!isIgnorePath) {
                    deleteExpiredFiles(f, currentTime, ignoreFolderPath);
                }
            }
        }
    }

    /**
     * 调用高级功能接口
     */
    public static void clearAdvancedCache() {
        // The service is looked up by name on each call; if the service or its hook is absent,
        // nothing happens.
        IFileStorageService fileStorageService = (IFileStorageService) ServiceLocator
                .getInstance().getService( "FileStorage");
        if (fileStorageService != null) {
            AdvancedInvoker advancedInvoker = (AdvancedInvoker) fileStorageService
                    .getAdvancedBusinessInvoker();
            if (advancedInvoker != null) {
                advancedInvoker.runAdvancedBusiness();
            }
        }

    }

    /**
     * 获取所有缓存路径中存在的文件的总大小
     */
    static double getCacheSize() {
        //生成路径
        Map<String, Integer> tmpMap = buildCacheDirs();
        // 路径列表
        List<String> parhs = new ArrayList<>(tmpMap.keySet());
        double totalSize = 0;
        // Each distinct path is counted once because the paths come from map keys; paths that do
        // not exist add nothing.
        for (String path : parhs) {
            File f = new File(path);
            if (f.exists()) {
                totalSize += FileUtils2.getFileSize(path);
            }
        }
        return totalSize;
    }

    /**
     * 生成缓存路径
     */
    private static Map<String, Integer> buildCacheDirs() {
        // Keys are cache paths. Each value becomes the second argument of FileUtils2.deleteFolder
        // in clearAll: 1 passes true and 0 passes false. If two getters return the same path, the
        // later put overwrites the earlier flag.
        Map<String, Integer> map = new HashMap<>();
        map.put(PathUtils.getImageCachePath(), 1);
        map.put(PathUtils.getThumbnailCachePath(), 1);
        map.put(PathUtils.getTempPath(), 1);
        map.put(PathUtils.getShareCachePath(), 1);
        map.put(PathUtils.getVideoCachePath(), 1);
        map.put(PathUtils.getAudioCachePath(), 1);
        map.put(PathUtils.getCompressCachePath(), 1);

        map.put(PathUtils.getLogPath(), 0);
        map.put(PathUtils.getCrashLogPath(), 0);

        map.put(PathUtils.getWebCachePath(), 0);

        map.put(PathUtils.getAttachmentCachePath(), 1);

        //webview缓存
        map.put(AppContextHolder.getContext().getCacheDir() + "/WebView", 0);
        // These two entries are built from Context.getCacheDir(), so they sit in the app's
        // internal cache directory.
        map.put(AppContextHolder.getContext().getCacheDir() + "/org.chromium.android_webview", 0);

        map.put(PathUtils.getGlideCacheDir(), 0);
        map.put(HybridAppFiles.getHybridDownloadDir(), 0);

        return map;
    }


    /**
     * 清理所有缓存路径
     *
     * @return 全部清理成功返回true
     */
    static boolean clearAll() {
        // A fresh map is built on each call, so the paths reflect the current PathUtils and
        // context values.
        Map<String, Integer> tmpMap = buildCacheDirs();
        final Set<Map.Entry<String, Integer>> sets = tmpMap.entrySet();

        // HashMap iteration order is unspecified, so when a deletion fails, which locations were
        // already cleared varies.
        for (Map.Entry<String, Integer> en : sets) {
            File f = new File(en.getKey());
            if (f.exists()) {
                //为文件
                if (f.isFile()) {
                    // The first failed deletion returns false at once; the remaining entries and
                    // the expired-download sweep are skipped.
                    if (!f.delete()) {
                        return false;
                    }
                } //为文件夹
                else if (f.isDirectory()) {
                    // en.getValue() == 1 is the only place the flag is read.
                    if (!FileUtils2.deleteFolder(f, en.getValue() == 1)) {
                        return false;
                    }
                }
            }
        }

        //递归删除下载文件夹下的过期文件
        deleteExpiredYzjFiles();
        // The expired-file sweep reports nothing, so true reflects only the cache locations above.
        return true;
    }

    /**
     * 递归清理下载文件夹下的过期文件，忽略下载数据目录
     */
    private static void deleteExpiredYzjFiles() {
        // Old files in the download folder and its subfolders are removed, but the data folder
        // holding recorded downloads is passed as the ignore path and left intact.
        String yzjDownloadPath = PathUtils.getYzjDownloadPath();
        String ignoreDownloadPath = PathUtils.getYzjDataPath();
        File yzjDownloads = new File(yzjDownloadPath);

        // One timestamp is taken up front and passed down, so every file in the sweep is measured
        // against the same moment.
        long curUpdateTime = System.currentTimeMillis();
        File[] children = yzjDownloads.listFiles();
        // A missing or empty download folder makes the sweep a no-op.
        if (children != null && children.length != 0) {

            for (File f : children) {
                // The same 90-day rule as deleteExpiredFiles, applied here to the top level before
                // recursing.
                if (f.isFile()) {
                    long updateTime = f.lastModified();
                    if (updateTime > 0) {
                        long interval = curUpdateTime - updateTime;
                        if (interval > 7776000000L) {//上次修改时间到现在超过90天
                            f.delete();
                        }
                    }
                } else if (f.isDirectory()) {
                    boolean isIgnorePath = LocalFileLister.isSameAsPath(f, ignoreDownloadPath);
                    // 此路径是被忽略的路径
                    if (!isIgnorePath) {
                        deleteExpiredFiles(f, curUpdateTime, ignoreDownloadPath);
                    }
                }
            }
        }
    }

}
