/*
 * Saves an image sent by the JS caller to the device gallery. The image comes as an http(s) URL or
 * as Base64 text, with or without a "data:" prefix. handle checks the "url" parameter and calls
 * saveImage, which checks storage and picks a file name, then downloads, decodes and copies on a
 * worker thread through RxThreads.subscribeAsync. The worker emits the saved path or an empty
 * string, and the consumer turns that into a success or a silent failure. Network images are named
 * by the MD5 of their URL, so saving the same URL again reuses both the cached download and the
 * existing gallery copy.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.RxThreads;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SaveImageOperation extends BaseJsOperation implements PermissionChecker2 {
    public SaveImageOperation(Activity activity, Object... extensions) {
        super(activity, extensions);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse resp) throws Exception {
        // Pending is set first so that each early return below can still answer the call through
        // failSilently.
        resp.setPending(true);

        JSONObject params = request.getParams();
        if (null == params) {
            resp.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        final String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            resp.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        saveImage(url, resp);
    }

    public void saveImage(final String url, final JsResponse resp) {
        final File externalStoreageDirectory = FileDirUtil.getStorageDir(mActivity);
        // dirPath may be null, and then the cache lookup below uses the bare file name.
        final String dirPath = null == externalStoreageDirectory ? null : externalStoreageDirectory.getAbsolutePath();
        // Without mounted external storage the save fails at once, before any file work or
        // background task.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            showSaveFailed(resp);
            return;
        }
        // saveImage is public, so it repeats the empty-url check that handle already made.
        if (TextUtils.isEmpty(url)) {
            showSaveFailed(resp);
            return;
        }
        final boolean isNetworkUrl = url.startsWith("http://") || url.startsWith("https://");
        // A network URL always maps to the same MD5 string, which is used as the cache name and,
        // with ".jpg" added, as the gallery name. Base64 input gets a new timestamp name on each
        // call.
        final String fileName = isNetworkUrl ? Md5Utils.encryptMD5ToString(url) : buildTimestampName();
        if (TextUtils.isEmpty(fileName)) {
            showSaveFailed(resp);
            return;
        }
        RxThreads.subscribeAsync(new io.reactivex.ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                String finalImagePath = null;
                try {
                    if (isNetworkUrl) {
                        // The cache file is looked up inside the storage directory.
                        File localCacheFile = new File(dirPath, fileName);

                        // Glide downloads only when no file of that name exists yet. get() blocks
                        // this worker thread until the file is ready, and any exception from it is
                        // caught below and ends as a failed save.
                        if (!localCacheFile.exists()) {
                            // download the image at its original size
                            localCacheFile = com.bumptech.glide.Glide.with(SaveImageOperation.this.mActivity)
                                    .load(url)
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        }

                        if (null != localCacheFile && localCacheFile.exists()) {
                            // copyToGallery returns "" when copying fails, and the consumer treats
                            // that "" as a failure.
                            String imagePath = copyToGallery(localCacheFile);
                            finalImagePath = imagePath;
                        }
                    } else {
                        String base64 = url;
                        // For input "data:image/png;base64,AAAA" only "AAAA" is kept; text without
                        // the "base64," marker is decoded as given.
                        if (base64.startsWith("data:") && base64.split("base64,").length > 1) {
                            base64 = base64.split("base64,")[1];
                        }
                        // Invalid Base64 throws IllegalArgumentException, which the catch below
                        // turns into a failed save; bytes that are not an image make
                        // decodeByteArray return null.
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        String imagePath = ImageUtils.saveBitmapToCamera(fileName, 90, bitmap);
                        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                            finalImagePath = imagePath;
                            MediaFileUtils.scanMediaFile(imagePath);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // reported as a failed save
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Exactly one value is always emitted: the saved path, or "" on any failure,
                // including OutOfMemoryError (RxJava takes no null).
                emitter.onNext(finalImagePath == null ? "" : finalImagePath);
                emitter.onComplete();
            }
        }, new io.reactivex.functions.Consumer() {

            @Override
            public void accept(Object result) throws Exception {
                // Runs after the worker's single emission; an empty string stands for any of the
                // failure paths above.
                if (!TextUtils.isEmpty((String) result)) {
                    callbackSuccess(resp);
                } else {
                    showSaveFailed(resp);
                }
            }
        });
    }

    private void callbackSuccess(JsResponse resp) {
        resp.respond(null);
    }

    private void showSaveFailed(JsResponse resp) {
        resp.failSilently(ResourceUtils.getString(R.string.js_save_failed));
    }

    @Override
    public String[] getPermissions() {
        // Storage read and write permissions are the ones this operation declares.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public boolean hasPermissions(String[] permissions) {
        return false;
    }

    /**
     * Copies a downloaded file into DCIM/Camera under its own name plus ".jpg"; a cache file "abc"
     * becomes ".../DCIM/Camera/abc.jpg". If that target already exists, its path is returned
     * without copying again, so a repeat save of the same URL adds no duplicate. A failed copy
     * returns "". Otherwise the new path is returned after the media scanner is asked to index it.
     */
    String copyToGallery(File sourceImagePath) {
        String directory = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator
                + "Camera" + File.separator;
        String fileName = sourceImagePath.getName() + ".jpg";
        File targetPath = new File(directory, fileName);


        if (targetPath.exists()) {
            return targetPath.getAbsolutePath();
        }


        if (!copyFile(targetPath.getAbsolutePath(), sourceImagePath)) {
            return "";
        } else {
            String filePathSave = targetPath.getAbsolutePath();
            MediaFileUtils.scanMediaFile(filePathSave);
            return filePathSave;
        }
    }

    /**
     * Creates any missing directories above targetPath so that FileOutputStream can create the
     * file.
     */
    private void ensureParentDir(String targetPath) {
        File targetFile = new File(targetPath);
        File parent = targetFile.getParentFile();
        parent.mkdirs();
    }

    /**
     * Copies sourceFile into targetPath through a 1 KB buffer. It returns false on null input or
     * on any IOException while opening, reading or writing, and true otherwise.
     */
    private boolean copyFile(String targetPath, File sourceFile) {
        InputStream inStream = null;
        FileOutputStream output = null;

        if (null == sourceFile) {
            return false;
        }

        try {
            ensureParentDir(targetPath);
            output = new FileOutputStream(targetPath);
            inStream = new FileInputStream(sourceFile);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and each pass writes only the bytes just read, so
            // the last, shorter chunk is written at its real length.
            while ((length = inStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether or not the copy succeeded; an error while closing is
            // ignored and does not change the result.
            try {
                if (null != output) {
                    output.close();
                }
                if (null != inStream) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }

        return true;
    }

    private String buildTimestampName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal, followed by the date and the time down to milliseconds, so
        // names differ per millisecond and sort by time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return dateFormat.format(date);
    }
}
