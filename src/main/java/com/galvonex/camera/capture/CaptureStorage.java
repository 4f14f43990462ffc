/*
 * Static helpers for camera capture storage and device state. They write a bitmap as a JPEG, check
 * Wi-Fi and external storage, resolve and rename message video files using the runtime service's
 * mixed-cloud flag, copy a file to an export location followed by a media scan, and show a centred
 * toast. No state is kept between calls, and the application context comes from AppContextHolder.
 * Failures are logged, not thrown, so callers learn of them only through return values such as an
 * empty or fallback path.
 */
package com.galvonex.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.MediaSaveType;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class CaptureStorage {

    /**
     * JPEG quality is 90 when up_1080P is set and 80 otherwise. Any exception is only logged and
     * the stream is closed quietly, so the caller gets no sign that the write failed.
     */
    public static void compressAndSave(boolean up_1080P, final Bitmap bitmap, String dstPath) {
        File photoFile = new File(dstPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, up_1080P ? 90 : 80, fos);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network. True
     * needs the active network's type name to be exactly "WIFI" and reported available.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) AppContextHolder
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mWiFiNetworkInfo != null) {
            if (mWiFiNetworkInfo.getTypeName().equals("WIFI") && mWiFiNetworkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    static String getVideoDir() {
        return PathUtils.getUserLocalImageDir();
    }

    static String getPhotoDir() {
        return PathUtils.getUserLocalVideoDir();
    }
    public static boolean isExternalStorageUnavailable() {
        // 如果SD卡/外部存储不可用,不可操作
        return !Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static String getCacheDir() {
        return MediaFileUtils.buildExportVideoName(null);
    }


    // 文件改名
    private static void renameFile(String oldFileName, String newFileName) {
        // A null on either side skips the rename. The boolean from renameTo is ignored, so a
        // failed rename is silent.
        if (oldFileName == null || newFileName == null) {
            return;
        }

        File oldFile = new File(oldFileName);
        File newFile = new File(newFileName);
        oldFile.renameTo(newFile);
    }

    public static boolean fileExists(String filePath){
        return new File(filePath).exists();
    }

    public static void showToast(int msgId) {
        Toast mToast = Toast.makeText(AppContextHolder.getApplication(), msgId, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * A null fileInfo does nothing. Without a runtime service the mixed-cloud flag is false, so
     * the default layout is used. The old name comes from resolveFileUrl and the new one from
     * resolveFilePath, both under the message video directory.
     */
    public static void renameForCloud(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        String videoDirPath = PathUtils.getMsgVideoDir();
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance()
                .getService("runtime");
        boolean cloud = runtimeService != null && runtimeService.isMixedCloud();
        String oldFileName = PathUtils.resolveFileUrl(cloud, videoDirPath, fileInfo);
        String newFileName = PathUtils.resolveFilePath(cloud, videoDirPath, fileInfo);
        renameFile(oldFileName, newFileName);

    }


    /**
     * Null, empty, whitespace-only and the literal text "null" in any letter case all count as
     * empty, so "  " and "NULL" both return true.
     */
    public static boolean isEmptyString(String param) {
        return param == null || "".equals(param) || "".equals(param.trim()) || "null".equalsIgnoreCase(param);
    }

    /**
     * The false argument asks commons-io not to preserve the file date on the copy. On an
     * IOException the export path is not returned; the source is scanned instead and its path
     * returned, so callers always get a usable path.
     */
    public static String copyToExportFile(String path) {
        String exportPath = MediaFileUtils.getSavePath(MediaSaveType.export_video, null);
        boolean copy = true;
        try {
            FileUtils.copyFile(new File(path), new File(exportPath), false);
        } catch (IOException e) {
            Logger.e(e.getMessage());
            copy = false;
        }

        if (copy) {
            MediaFileUtils.scanMediaFile(exportPath);//刷新相册列表
            return exportPath;
        } else {
            MediaFileUtils.scanMediaFile(path);
            return path;
        }
    }

    /**
     * Returns "" rather than null when fileInfo is null or the resolved local file does not exist.
     * The mixed-cloud flag is computed the same way as in renameForCloud.
     */
    public static String getExistingFilePath(KdFileInfo fileInfo) {
        if (fileInfo != null) {
            String videoDirPath = PathUtils.getMsgVideoDir();
            IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance()
                    .getService("runtime");
            boolean mixedCloud = runtimeService != null && runtimeService.isMixedCloud();
            String localFilePath = PathUtils.resolveFilePath(mixedCloud, videoDirPath, fileInfo);
            if (new File(localFilePath).exists()) {
                return localFilePath;
            }
        }

        return "";
    }

}
