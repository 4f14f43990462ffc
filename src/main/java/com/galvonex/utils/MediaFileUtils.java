/*
 * Builds names and paths for photos, videos and edited images saved under a public Pictures
 * subfolder, copies files there, stamps their EXIF date and asks the media scanner to index them.
 * getSavePath picks one of the timestamp-based name builders, and getPicturesDir creates the
 * target folder on demand. Permission helpers gate work on storage access, and findExistingFile
 * resolves a stored file name against several app directories in turn.
 */
package com.galvonex.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.framework.res.AppResources;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * 图片文件读写保存相关辅助类<br>
 *
 */

public class MediaFileUtils {

    //-------保存文件时生成文件名格式
    public static String buildExportImageName(String pictureExtension) {
        Date date = new Date(System.currentTimeMillis());
        // The quoted prefix is copied literally and joined by underscores to the date and time
        // down to milliseconds; a null or empty extension falls back to jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG_export'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return dateFormat.format(date) + "." +
                        (TextUtils.isEmpty(pictureExtension) ? "jpg" : pictureExtension);
    }

    /**
     * 保存文件时生成文件名
     * @param videoExtension 文件后缀
     * @return 文件名
     */
    public static String buildExportVideoName(String videoExtension) {
        Date date = new Date(System.currentTimeMillis());
        // Same pattern as the image builders with a VID_export prefix and mp4 as the fallback
        // extension.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'VID_export'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return dateFormat.format(date) + "." +
                (TextUtils.isEmpty(videoExtension) ? "mp4" : videoExtension);
    }

    /**
     * 保存文件时生成图片文件名
     * @param pictureExtension 文件后缀
     * @return 文件名
     */
    public static String buildImageName(String pictureExtension) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return dateFormat.format(date) + "." +
                (TextUtils.isEmpty(pictureExtension) ? "jpg" : pictureExtension);
    }

    /**
     * 保存文件时生成视频文件名
     * @param videoExtension 文件后缀
     * @return 文件名
     */
    public static String buildVideoName(String videoExtension) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'VIDEO'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return dateFormat.format(date) + "." +
                (TextUtils.isEmpty(videoExtension) ? "mp4" : videoExtension);
    }

    /**
     * 保存编辑后的图片时生成文件名
     * @param pictureExtension 文件后缀
     * @return 文件名
     */
    public static String buildEditImageName(String pictureExtension) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG_edit'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return dateFormat.format(date) + "." +
                (TextUtils.isEmpty(pictureExtension) ? "jpg" : pictureExtension);
    }

    /**
     * 根据文件名获取在Pictures下的绝对路径
     * @param fileName 文件名
     * @return 路径
     */
    public static String getPicturePath(String fileName) {
        // Creates the Pictures subfolder if it is missing, as a side effect of getPicturesDir.
        File dir = getPicturesDir();
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * 把图片的EXIF时间更新为当前时间，并通知媒体库扫描
     * @param srcFile 文件路径
     */
    public static void stampExifDate(String srcFile) {
        try {
            // Any failure reading or saving EXIF is only printed, and the media scan below still
            // runs.
            ExifInterface newExif = new ExifInterface(srcFile);
            long now = System.currentTimeMillis();
            newExif.setAttribute(ExifInterface.TAG_DATETIME, formatExifTime(now));
            // The original and digitized tags are written only on API 24 and up, and all tags get
            // the same instant from one currentTimeMillis call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newExif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, formatExifTime(now));
                newExif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, formatExifTime(now));
            }
            newExif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanMediaFile(srcFile);
    }

    /**
     * 根据文件媒体保存类型获取保存路径
     * @param type 保存的媒体类型
     * @param extension 后缀类型
     * @return 保存路径
     */
    public static String getSavePath(MediaSaveType type, String extension) {
        // Maps each MediaSaveType to its name builder; any other type, including null, is named
        // like a taken photo.
        String fileName;
        if (type == MediaSaveType.export_pic) {
            fileName = buildExportImageName(extension);
        } else if (type == MediaSaveType.export_video) {
            fileName = buildExportVideoName(extension);
        } else if (type == MediaSaveType.take_photo) {
            fileName = buildImageName(extension);
        } else if (type == MediaSaveType.edit_pic) {
            fileName = buildEditImageName(extension);
        } else if(type == MediaSaveType.record_video){
            fileName = buildVideoName(extension);
        } else {
            fileName = buildImageName(extension);
        }
        // Every save type lands in the same folder; only the name prefix and extension differ.
        File dir = getPicturesDir();
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * 判断访问存储权限，不具有则提示无存储权限
     * @param context runnale执行的上下文
     * @return true：有存储权限并已执行runnable；false：无存储权限
     */
    public static boolean runWithActivity(Context context, Runnable runnable) {
        return runWithStoragePermission(context, runnable);
    }

    public static boolean runWithStoragePermission(Context context, Runnable runnable){
        if (!PermissionUtils.hasPermissions(context, PermissionConstants.STORAGE)) {
            ToastUtils2.showToast(context, AppResources.StringIds.tip_no_storage_perm);
            return false;
        } else {
            // The runnable runs synchronously on the calling thread, and true is returned even
            // when it is null. On denial the runnable is skipped and only the toast is shown.
            if(runnable!=null) {
                runnable.run();
            }
            return true;
        }
    }

    /**
     * 获取默认的本地文件路径
     *
     */

    private static File getLocalFile(Context context, String filePath) {
        // Resolves against the same LocalFile directory that getLocalFileDirPath returns.
        File dir = FileDirUtil.getDir(context, "LocalFile");
        File file = new File(dir, filePath);
        return file;
    }

    /**
     * 获取公共Pictures路径
     *
     */

    public static File getPicturesDir() {
        String pkgName = ResourceUtils.getPackageName();
        // The app whose package is com.melvenix.client saves into Pictures/CloudHub; every other
        // package saves into a folder named after its package.
        if (TextUtils.equals("com.melvenix.client", pkgName)) {
            pkgName = "CloudHub";
        }
        // The folder is under the shared external storage root, not an app-private directory. The
        // mkdirs result is only logged, so the returned directory may not exist if creation
        // failed.
        File dir = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + File.separator + pkgName);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            Logger.d("CommonFile", "Pictures sub dir has created:" + mkdirs);
        }
        return dir;
    }

    public static boolean hasWriteStoragePermission() {
        // Before API 23 these checks return true; from 23 on they report the runtime grant of the
        // single permission named.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(ResourceUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(ResourceUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String formatExifTime(long time) {
        // Locale.US keeps the digits ASCII, and colons in the date part match the EXIF date
        // layout.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        return dateFormat.format(new Date(time));
    }

    /**
     * 将原路径图片拷贝到共有目录
     * @param orahPath 原路径
     * @param targetName 目标名
     * @return 目标路径
     */
    public static String copyToPictures(String orahPath, String targetName) {
        File dir = getPicturesDir();
        String targetPath = null;
        // Returns null when the target name is empty, the source path is empty or missing, or the
        // copy throws; otherwise it returns the copy's absolute path.
        if (!TextUtils.isEmpty(targetName)) {
            File targetFile = new File(dir, targetName);
            boolean copied = false;
            if (!TextUtils.isEmpty(orahPath)) {
                File orig = new File(orahPath);
                if (orig.exists()) {
                    try {
                        // Passing false gives the copy the current modification time instead of
                        // the source's.
                        FileUtils.copyFile(orig, targetFile, false);
                        targetPath = targetFile.getAbsolutePath();
                        copied = true;
                    } catch (IOException e) {
                        Logger.e(e.getMessage());
                    }
                }
            }

            // The EXIF stamp, which also triggers the media scan, runs only after a successful
            // copy.
            if (copied) {
                // 附上图片保存的时间戳
                MediaFileUtils.stampExifDate(targetFile.getAbsolutePath());
            }
        }
        return targetPath;
    }

    /**
     * 返回默认的本地文件存储路径
     * @return 路径
     */
    public static String getLocalFileDirPath(Context context) {
        File dir = FileDirUtil.getDir(context, "LocalFile");
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 发送广播到媒体数据库进行扫描
     *
     * @param filePath 图片路径
     */
    public static void scanMediaFile(String filePath) {
        // Does nothing without a path or the write permission. On API 28 and below it also sends
        // the legacy scan broadcast with a URI from FileUriUtils, and on every version it passes
        // the raw path to MediaScannerConnection.
        if (!TextUtils.isEmpty(filePath) && MediaFileUtils.hasWriteStoragePermission()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(FileUriUtils.getUriForFile(AppContextHolder.getContext(), new File(filePath)));
                AppContextHolder.getContext().sendBroadcast(intent);
            }
            MediaScannerConnection.scanFile(AppContextHolder.getContext().getApplicationContext(),
                    new String[]{filePath}, null, null);
        }
    }


    /**
     * 根据名字查找实际文件
     * 查找逻辑：
     * 1，到network对应的文件目录中查找
     * 2，到本地文件目录中查找
     * 3，到根目录下的LocalFile目录中查找
     * 4，默认返回文件名 fileName
     *
     * @param fileName 文件名
     * @param network  用于确定文件目录的标识
     * @return 文件
     */
    public static File findExistingFile(Context context, String fileName, String network) {
        //根据过往文件存储方式，延续查找文件方式
        File file = new File(PathUtils.getFileDir(network), fileName);
        if (file.exists()) {
            return file;
        }
        file = getLocalFile(context, fileName);
        if (file.exists()) {
            return file;
        }
        File fileDir;
        fileDir = new File(FileDirUtil.getRootDir(context), "LocalFile");
        if (fileDir.exists()) {
            file = new File(fileDir, fileName);
            if (file.exists()) {
                return file;
            }
        }
        // When nothing matched, the bare name becomes a path relative to the working directory, so
        // the returned file may not exist and callers should check exists().
        file = new File(fileName);
        return file;
    }
}
