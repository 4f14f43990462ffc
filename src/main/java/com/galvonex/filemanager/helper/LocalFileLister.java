/*
 * Turns a folder's contents into FileBean entries for the file browser. listFiles reads the folder
 * from disk, skipping empty files, hidden entries unless they are requested, and optionally the
 * download data folder, and notifies a listener for each added entry. When asked for the data
 * folder itself, it builds entries from the download records via DownloadCacheManager instead.
 * isSameAsPath is the exact-path test that CacheCleaner also uses.
 */
package com.galvonex.filemanager.helper;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.api.core.callback.FileAddedListener;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.log.Logger;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责列出指定路径下的本地文件
 */
public class LocalFileLister {

    /**
     * Entries built here are marked LOCAL; directories get size 0 and a count of their non-hidden
     * children, while files get a count of 0.
     */
    private static FileBean buildFileInfo(File f) {
        FileBean fileInfo = new FileBean();

        boolean isDir = f.isDirectory();

        long fileSize = isDir ? 0 : f.length();
        fileInfo.setOpenMode(OpenMode.LOCAL.getValue());
        fileInfo.setFileSize(fileSize);
        fileInfo.setFilePath(f.getPath());
        fileInfo.setDate(f.lastModified());
        fileInfo.setDirectory(isDir);

        String itemName = f.getName();
        fileInfo.setFileName(itemName);
        fileInfo.setSuffix(FileUtils2.getFileExt(itemName));
        int entryCount = countVisibleChildren(f);
        fileInfo.setFileCount(entryCount);

        return fileInfo;
    }

    private static int countVisibleChildren(File f) {
        // Hidden children are left out regardless of the isShowHiddenFile flag in listFiles, and a
        // null listing counts as 0.
        int num = 0;
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (!child.isHidden()) {
                        num++;
                    }
                }
            }
        }
        return num;
    }

    /**
     * 列出指定路径下的文件，并回调每一项
     *
     * @param path                 指定的根路径（必须是目录）
     * @param isShowHiddenFile     是否显示隐藏文件（夹）
     * @param fileAddedListener    文件保存进列表后回调
     * @param addCurrentPathPrefix 为true时，不列出下载目录本身
     */
    public static ArrayList<FileBean> listFiles(String path,//文件根路径
                                                boolean isShowHiddenFile,//是否显示隐藏文件
                                                FileAddedListener fileAddedListener,//文件保存进列表后回调
                                                boolean addCurrentPathPrefix//是否跳过下载目录
    ) {
        File folder = new File(path);
        final String filePrefix = PathUtils.getYzjDataPath();
        ArrayList<FileBean> files = new ArrayList<>();
        try {

            // A missing path or a plain file returns an empty list without calling the listener.
            if (!folder.exists() || !folder.isDirectory()) {
                return files;
            }
            // 下载目录，从下载记录中获取文件
            if (isSameAsPath(folder, filePrefix)) {
                // Records replace the disk listing for the data folder. getCachedFiles also drops
                // records whose file is gone, and the listener is not called for these entries.
                List<YzjStorageData> cachedFiles = DownloadCacheManager.getCachedFiles();
                appendYzjFiles(cachedFiles, files);
                return files;
            }

            // If listFiles returns null, the loop throws; the catch below logs it and the list
            // stays empty.
            File[] children = folder.listFiles();
            for (File f : children) {
                boolean isDir = f.isDirectory();

                // Zero-length files are skipped, while folders pass regardless of size.
                if (!isDir && f.length() <= 0) {
                    continue;
                }

                boolean isPathPrefix = isSameAsPath(f, filePrefix);
                // With addCurrentPathPrefix set, the data folder is left out of its parent's
                // listing; otherwise it appears as an ordinary LOCAL folder entry.
                if (addCurrentPathPrefix && isPathPrefix) {
                    continue;
                }

                FileBean fileInfo = buildFileInfo(f);
                if (isShowHiddenFile) {
                    files.add(fileInfo);
                } else {
                    if (!f.isHidden()) {
                        files.add(fileInfo);
                    } else {
                        continue;
                    }
                }

                // Runs after the entry is in the list, and only for entries that are kept;
                // fileAddedListener must be non-null whenever at least one entry qualifies.
                fileAddedListener.onFileAdded(fileInfo);
            }

        } catch (Exception e) {
            // A failure part-way through is logged, and the entries gathered so far are returned.
            Logger.e(e.getMessage());
        }
        return files;
    }

    public static boolean isFolder(FEItemData itemData) {
        if (itemData != null && itemData.getFileItem() != null && itemData.getFileItem().isDirectory()) {
            return true;
        }
        return false;
    }

    static boolean isSameAsPath(File file, String filePrefix) {
        // Files that do not exist and an empty prefix never match.
        if (file != null && file.exists() && !TextUtils.isEmpty(filePrefix)) {
            String path = file.getAbsolutePath();
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            // Compares the absolute path plus a trailing separator exactly, so the prefix must be
            // absolute and end with a separator. /a/data matches /a/data/, but /a/data/sub does
            // not.
            return TextUtils.equals(path, filePrefix);
        }
        return false;
    }

    private static void appendYzjFiles(List<YzjStorageData> cachedFiles, List<FileBean> files) {
        // With no records, nothing is appended.
        if (ResourceUtils.isEmpty(cachedFiles)) {
            return;
        }
        String prefix = PathUtils.getYzjDataPath();
        for (YzjStorageData data : cachedFiles) {
            FileBean fileInfo = new FileBean();
            // These entries are marked YZJ_OWN, the mode that isCustomStoragePath rejects.
            fileInfo.setOpenMode(OpenMode.YZJ_OWN.getValue());
            fileInfo.setFileSize(data.fileSize);
            String displayName = data.displayName;
            // The full path is rebuilt from the relative display name, and the date is the
            // recorded download time rather than the file's modification time.
            fileInfo.setFilePath(prefix + displayName);
            fileInfo.setDate(data.downloadTime);
            fileInfo.setDirectory(false);
            fileInfo.setSourceName(data.sourceName);
            fileInfo.setFileName(displayName);
            fileInfo.setSuffix(FileUtils2.getFileExt(displayName));
            int entryCount = 0;
            fileInfo.setFileCount(entryCount);
            files.add(fileInfo);
        }
    }
}
