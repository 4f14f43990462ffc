/*
 * Downloads a file through the shared NetworkManager into a timestamped temporary file in the
 * hybrid download directory, checks its MD5 against the expected value and renames it to its final
 * name there. Every outcome reaches the caller through DownloadCallback. onDownloadStart fires
 * only after the network request reports success, followed by one of complete or failed. A failed
 * request reports failure without a start call.
 */
package com.galvonex.web.download;

import android.text.TextUtils;

import org.apache.commons.io.FileUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.HybridAppFiles;
import com.galvonex.downloadsdk.util.FileChecksum;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.NormalDownloadRequest;

import java.io.File;

/**
 * 文件下载帮助
 */
public class FileDownloadHelper {

    private static final String TAG = "a";

    public static String buildCacheKey(String installDir, String pkg, Object versionCode, Integer functionId, String token) {
        // Joins the parts with underscores, e.g. ("dir", "pkg", 3, 7, "tk") gives
        // "dir_pkg_3_7_tk"; null parts appear as "null".
        return installDir + "_" + pkg + "_" + versionCode + "_" + functionId + "_" + token;
    }

    /**
     * 下载回调
     */
    public interface DownloadCallback {
        void onDownloadStart();

        void onDownloadComplete(String filePath);

        void onDownloadFailed(String reason);
    }

    /**
     * 下载文件
     *
     * @param url          下载地址
     * @param fileName     文件名
     * @param fileSize     文件大小
     * @param expectedMd5  期望的md5值
     * @param callback     回调接口
     */
    public void downloadFile(String url, String fileName, long fileSize, String expectedMd5, DownloadCallback callback) {
        String downloadDir = HybridAppFiles.getHybridDownloadDir();
        // The millisecond timestamp keeps repeated downloads of the same name from sharing a temp
        // file, e.g. "temp_<millis>_a.zip".
        String tempFileName = "temp_" + System.currentTimeMillis() + "_" + fileName;
        String tempDirPath = new File(downloadDir)
                .getAbsolutePath();
        final String filePath = tempDirPath + File.separator + tempFileName;

        // The request is told to write to filePath and is given the expected size.
        NetworkManager.getInstance().enqueue(new NormalDownloadRequest(url, new AbsDownloadFileRequest.DownloadCallback() {
            @Override
            public void onSuccess(String downloadTmpPath) {

                callback.onDownloadStart();

                final File file = new File(filePath);
                File newFile = new File(downloadDir, fileName);
                if (file.exists()) {
                    String fileMd5 = FileChecksum.getMD5(file);
                    // Any earlier file under the final name is removed first, so the rename below
                    // has a free target.
                    if (newFile.exists()) {
                        FileUtils.deleteQuietly(newFile);
                        newFile = new File(downloadDir, fileName);
                    }
                    Logger.i(TAG, "onDownLoadFileSuccess: " + file.getName() + " | " + fileMd5 + " | " + expectedMd5);
                    // On a mismatch the temp file is deleted and the download fails.
                    boolean result = FileChecksum.isSameHex(fileMd5, expectedMd5);
                    if (!result) {
                        Logger.i(TAG, "onDownLoadFileSuccess: nomd5");
                        FileUtils.deleteQuietly(file);
                        callback.onDownloadFailed("下载失败");
                        return;
                    }

                    Logger.i(TAG, "onDownLoadFileSuccess: md5 ");
                    // If the rename fails, the temp file is left in place and failure is reported.
                    if (file.renameTo(newFile)) {
                        Logger.i(TAG, "onDownLoadFileSuccess: rename");
                        callback.onDownloadComplete(downloadDir + fileName);
                    }else {
                        Logger.i(TAG, "onDownLoadFileSuccess: fail");
                        callback.onDownloadFailed("下载失败");
                    }

                }else {
                    callback.onDownloadFailed("下载失败");
                }
            }

            @Override
            public void onFailure() {
                Logger.i(TAG, "onDownLoadFileFailed: ");

                File file = new File(filePath);
                // A partial temp file is removed so failed attempts don't pile up.
                if (file.exists()) {//还是先把文件删了吧
                    FileUtils.deleteQuietly(file);
                }
                callback.onDownloadFailed("下载失败");
            }

            @Override
            public void onProgress(int progress) {

            }
        }, filePath, fileSize));
    }

}
