/*
 * Saves a bitmap into the device gallery. The public entry checks the storage state, the write
 * permission and the app root directory on the calling thread, and shows a toast and stops if any
 * check fails. The remaining work is handed to RxThreads: the bitmap is written as a PNG under the
 * app root, copied into DCIM/Camera, and announced to the media scanner. A toast then reports
 * success or failure.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveUtils {

    /**
     * Returns before the file is written, because the save is submitted through RxThreads; callers
     * cannot wait on the result.
     */
    public static void saveBitmapToGallery(final Context context, final Bitmap bitmap, final String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtils2.showToast(context, ResourceUtils.getString2(R.string.gallery_view_1));
            return;
        }
        if (!MediaFileUtils.hasWriteStoragePermission()) {
            ToastUtils2.showToast(context, ResourceUtils.getString2(R.string.tip_no_storage_perm));
            return;
        }

        final String savePath = PathUtils.getAppRootDir();
        if (TextUtils.isEmpty(savePath)) {
            ToastUtils2.showToast(context, ResourceUtils.getString2(R.string.gallery_view_3));
            return;
        }

        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // A null file from a failed write reaches getCameraFilePath, where copyFile
                // returns false for it. The success toast therefore means that a Camera file with
                // this name exists, either copied now or already there.
                File imageFile = saveBitmapToFile(bitmap, savePath, fileName);
                String filePath = getCameraFilePath(imageFile, fileName);
                if (!TextUtils.isEmpty(filePath)) {
                    ToastUtils2.showToast(context, ResourceUtils.getString2(R.string.gallery_view_2));
                } else {
                    ToastUtils2.showToast(context, ResourceUtils.getString2(R.string.gallery_view_3));
                }
                // The emitted object carries no data; it only completes the stream.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        });

    }

    /**
     * Compresses the whole bitmap into memory before touching the disk, then writes it to
     * savePath/fileName. Any exception is printed and null is returned. The finally block always
     * recycles the bitmap, so the caller's Bitmap cannot be drawn after this call, whether it
     * succeeded or not.
     */
    private static File saveBitmapToFile(Bitmap bitmap, String savePath, String fileName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            File file = new File(savePath, fileName);
            File dirFile = file.getParentFile();
            // mkdir creates only the last missing directory level, unlike the mkdirs used in
            // ensureParentDir.
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                baos.writeTo(fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns an empty string when read permission is missing or the copy fails. A file with the
     * same name already in DCIM/Camera is returned as it is: it is not overwritten and not
     * rescanned.
     */
    private static String getCameraFilePath(File imageFile, String fileName) {
        if (!MediaFileUtils.hasReadStoragePermission()) {
            return "";
        }
        String picPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        File picFile = new File(picPath, fileName);
        if (picFile.exists()) {
            return picFile.getAbsolutePath();
        } else {
            boolean issuccess = copyFile(picFile.getAbsolutePath(), imageFile);
            if (issuccess) {
                String s = picFile.getAbsolutePath();
                scanMediaFile(s);
                return s;
            } else {
                return "";
            }
        }
    }

    /**
     * Streams the source in 1024-byte chunks. Returns true only after every chunk is written and
     * flushed, and false for a null source or any IOException. Errors while closing are swallowed.
     */
    private static boolean copyFile(String toPath, File sourceFile) {
        if (sourceFile == null) {
            return false;
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            ensureParentDir(toPath);
            fos = new FileOutputStream(toPath);
            fis = new FileInputStream(sourceFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * mkdirs creates every missing level of the parent path; its boolean result is not checked.
     */
    private static void ensureParentDir(String filename) {
        File file = new File(filename);
        File parent = file.getParentFile();
        parent.mkdirs();
    }

    // 通知图库更新
    public static void scanMediaFile(String filePath) {

        // Does nothing for an empty path or without write permission.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (!MediaFileUtils.hasWriteStoragePermission()) {
            return;
        }
        // On API 28 and below, the older scan broadcast is sent in addition to the
        // MediaScannerConnection call, which runs on every version. The scan-completed callback is
        // empty, so nothing waits for the scan to finish.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File pictureFile = new File(filePath);
            Uri contentUri = FileUriUtils.getContentUri(MelvenixApplication.getContext(), pictureFile);
            mediaScanIntent.setData(contentUri);
            AppContextHolder.getApplication().sendBroadcast(mediaScanIntent);
        }
        MediaScannerConnection.scanFile(AppContextHolder.getApplication().getApplicationContext(), new String[]{
                        filePath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

}
