/*
 * Starts camera, gallery, crop, video-capture and file-chooser activities for a light app and
 * turns their results into Uris for a PickerListener. Each launch uses a request code offset by
 * 200 from RequestCodes. The host must pass results to onActivityResult, which dispatches on those
 * codes to a handler that either calls onFilesPicked or reports loading false through
 * deliverResult. Photo capture and cropping are two activity round trips that share
 * pendingPhotoFile, so both must return to the same instance. setCallback must be called first,
 * since onActivityResult handles nothing without a listener.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RequestCodes;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.MediaSaveType;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;

public class LightAppImagePicker implements ActivityResultListener {
    String lightAppId;
    Activity mActivity;
    /**
     * Target file of the current capture or crop; it is set when a photo or crop is launched, read
     * when its result arrives, and replaced on each new launch.
     */
    private File pendingPhotoFile;

    /**
     * Used by takePhoto when isSingle is false; its result is reported as is, without cropping.
     */
    private static final int requestCapturePhoto = RequestCodes.requestCodeTakePhoto + 200;

    /**
     * Used by takePhoto when isSingle is true; its result goes to the crop screen before being
     * reported.
     */
    private static final int requestTakePhoto = RequestCodes.requestCodeTakePhotoCrop + 200;
    /**
     * 选图后去裁剪
     */
    private static final int requestPickImage = RequestCodes.requestCodePickImageCrop + 200;
    /**
     * Gallery result from launchMediaPicker with showCamera false, reported as all picked files.
     */
    private static final int requestPickMedia = RequestCodes.requestCodePickMedia + 200;
    /**
     * Used by pickPhotos; handled the same way as requestPickMedia.
     */
    private static final int requestPickMediaMulti = RequestCodes.requestCodePickPhotos + 200;
    /**
     * Result of every crop screen launched here; the output is read from pendingPhotoFile.
     */
    private static final int requestCaptureFile = RequestCodes.requestCodeCrop + 200;
    /**
     * File-chooser result from openFilePicker, read from the intent's data Uri.
     */
    private static final int requestGetContent = RequestCodes.requestCodeGetContent + 200;
    /**
     * Video capture result, also read from the intent's data Uri.
     */
    private static final int requestCaptureVideo = RequestCodes.requestCodeCaptureVideo + 200;

    /**
     * onLoadingChanged gets false when storage permission is missing, a launch or pick fails, or a
     * launched activity is cancelled, and true when a source dialog is cancelled; onFilesPicked
     * receives one Uri per picked file.
     */
    public interface PickerListener {
        void onLoadingChanged(boolean isLoading);
        void onFilesPicked(List<Uri> uris);
        void onCameraPermissionDenied();
    }

    private PickerListener callback;

    public LightAppImagePicker(Activity activity) {
        mActivity = activity;
    }

    public LightAppImagePicker setCallback(PickerListener cb) {
        callback = cb;
        return this;
    }

    /**
     * 照片拍摄
     * @param isSingle 是否是单选
     *
     */
    public void takePhoto(boolean isSingle) {
        // Storage permission is only checked, not requested; without it the user sees a toast and
        // the listener gets loading false.
        if(!PermissionUtils.hasPermission(mActivity, PermissionConstants.STORAGE_PERMISSIONS)) {
            ToastUtils2.show(mActivity, R.string.tip_no_storage_perm);
            deliverResult(false);
        } else {
            // The camera writes to this path, which is kept in pendingPhotoFile until the result
            // comes back.
            String saveFilePath = MediaFileUtils.getSavePath(MediaSaveType.take_photo, null);

            pendingPhotoFile = new File(saveFilePath);
            ImageCaptureUtil.takePhoto(mActivity,
                    isSingle ? requestTakePhoto : requestCapturePhoto,
                    pendingPhotoFile);
        }
    }

    /**
     * 选择照片
     * @param isSingle 是否是单选
     *
     */
    public void pickPhotos(boolean isSingle) {
        if(!PermissionUtils.hasPermission(mActivity, PermissionConstants.STORAGE_PERMISSIONS)) {
            ToastUtils2.show(mActivity, R.string.tip_no_storage_perm);
            deliverResult(false);
        } else {
            // Results return under requestPickMediaMulti whatever isSingle is.
            GalleryBuilder.create(mActivity)
                    .setSingleType(!isSingle)
                    .setShowMode(2)
                    .setFromJs(true)
                    .startForResult(requestPickMediaMulti);
        }
    }

    /**
     * 展示照片对话框
     * @param isSingle 是否是单选
     *
     */
    public void showPhotoDialog(boolean isSingle) {
        // Passes isSingle as showCamera and true as isSingle, so isSingle true makes both photo
        // choices take the crop path.
        showPhotoOrGalleryDialog(isSingle, true);
    }

    /**
     * 视频拍摄
     * @param isFront 是否使用前置摄像头
     *
     */
    public void captureVideo(boolean isFront) {
        // Both camera and microphone must be granted; 100 is the request code handed to
        // PermissionManager. If no app can take the intent, the callback gets loading false.
        PermissionManager.getInstance().requestPermissions(mActivity, 100, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Quality 1 asks the camera app for high quality.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (isFront) {
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);//调用前置摄像
                    }
                    mActivity.startActivityForResult(intent, requestCaptureVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false);
                }
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onCameraPermissionDenied();
                }
            }

        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an activity or listener the result is left unhandled and false is returned.
        if(mActivity == null || callback==null){
            return false;
        }
        // Only the branches that return their handler's value report true; the other handled codes
        // still return false.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == requestCapturePhoto){
                onTakePhotoDone();
            }else if (requestCode == requestTakePhoto) {
                return onTakePhotoResult(resultCode, data);
            } else if (requestCode == requestPickMedia) {
                return onMediaPickerResult(data);
            } else if(requestCode==requestPickImage){
                return onCropResult(data);
            } else if (requestCode == requestCaptureFile) {
                onCaptureFileSaved();
            } else if (requestCode == requestGetContent) {
                onGetContentResult(data);
            } else if (requestCode ==  requestCaptureVideo){
                onSingleFilePicked(data);
            } else if (requestCode == requestPickMediaMulti) {
                return onMediaPickerResult(data);
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled result reports loading false, whatever its request code; result codes
            // other than OK and CANCELED are ignored.
            deliverResult(false);
        }
        return false;
    }

    /**
     * 拍摄视频
     *
     */
    public void showVideoDialog(boolean isSignal,  boolean isFront) {
        // Cancelling the dialog reports loading true; picking an item closes it without a cancel,
        // so only the started activity's result reports back.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(dialog -> onVideoSourceCancelled(dialog));
        String[] fileSourceItems = {
                ResourceUtils.getString2(R.string.ms_take_video),
                ResourceUtils.getString2(R.string.ms_select_video)
        };
        builder.setTitle(ResourceUtils.getString2(R.string.ext_173))
                .setItems(fileSourceItems, (dialog, which) -> handleVideoSourceChoice(isFront, isSignal, dialog, which));
        builder.create().show();
    }

    /**
     * Choice 0 records video with the chosen camera; choice 1 opens the gallery through pickPhotos
     * under requestPickMediaMulti.
     */
    private void handleVideoSourceChoice(boolean isFront, boolean isSignal, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                captureVideo(isFront);
                break;
            case 1:
                pickPhotos(isSignal);
                break;
        }
    }

    private void onVideoSourceCancelled(DialogInterface dialog) {
        deliverResult(true);
    }

    /**
     * Only forwards the loading flag; picked results go through notifyFilesPicked.
     */
    private void deliverResult(boolean isLoading) {
        if (callback != null) {
            callback.onLoadingChanged(isLoading);
        }
    }

    /**
     * 显示对话框
     * @param showCamera  是否是照相机
     * @param isSingle   是否是单选
     */
    public void showPhotoOrGalleryDialog(boolean showCamera, boolean isSingle) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(dialog -> onPhotoSourceCancelled(dialog));
        String[] fileSourceItems = {
                // 拍照
                ResourceUtils.getString2(R.string.ms_take_photo),
                // 正常选图
                ResourceUtils.getString2(R.string.ms_select_photo)
        };
        builder.setTitle(ResourceUtils.getString2(R.string.ext_173))
                .setItems(fileSourceItems, (dialog, which) -> handlePhotoSourceChoice(showCamera, isSingle ,dialog, which));
        builder.create().show();
    }

    /**
     * Choice 0 passes showCamera to takePhoto as its single flag, so showCamera true means capture
     * then crop; choice 1 crops the first gallery pick when showCamera is true.
     */
    private void handlePhotoSourceChoice(boolean showCamera, boolean isSingle,  DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                takePhoto(showCamera);
                break;
            case 1:
                launchMediaPicker(showCamera, isSingle);
                break;
            default:
                break;
        }
    }

    private void onPhotoSourceCancelled(DialogInterface dialog) {
        deliverResult(true);
    }


    /**
     * 选择文件
     * @param showCamera  是否展示照相功能
     * @param isSingle   是否是单选
     */
    public void showFileDialog(boolean showCamera, boolean isSingle) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(dialog -> onFileSourceCancelled(dialog));
        String[] fileSourceItems = {
                // 拍照
                ResourceUtils.getString2(R.string.ms_take_photo),
                // 正常选图
                ResourceUtils.getString2(R.string.ms_select_photo),
                ResourceUtils.getString2(R.string.ms_select_file)
        };
        builder.setTitle(ResourceUtils.getString2(R.string.ext_173))
                .setItems(fileSourceItems, (dialog, which) -> handleFileSourceChoice(showCamera, isSingle ,dialog, which));
        builder.create().show();
    }

    /**
     * Same choices as the photo dialog, plus choice 2, the system file chooser.
     */
    private void handleFileSourceChoice(boolean showCamera, boolean isSingle,  DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                takePhoto(showCamera);
                break;
            case 1:
                launchMediaPicker(showCamera, isSingle);
                break;
            case 2:
                openFilePicker();
                break;
            default:
                break;
        }
    }

    private void onFileSourceCancelled(DialogInterface dialog) {
        deliverResult(true);
    }

    /**
     * Accepts any MIME type. CATEGORY_OPENABLE restricts results to URIs that can be opened as a
     * stream. A failed launch reports loading false.
     */
    private void openFilePicker() {
        if(!PermissionUtils.hasPermission(mActivity, PermissionConstants.STORAGE_PERMISSIONS)){
            ToastUtils2.show(mActivity, com.jgxxjs.yzj.R.string.tip_no_storage_perm);
            deliverResult(false);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                mActivity.startActivityForResult(intent, requestGetContent);
            } catch (Exception e) {
                e.printStackTrace();
                deliverResult(false);
            }
        }
    }

    /**
     * With showCamera true the result comes back as requestPickImage and only the first picked
     * image is cropped; otherwise every picked file is reported.
     */
    public void launchMediaPicker(boolean showCamera, boolean isSingle) {
        if (!PermissionUtils.hasPermission(mActivity, PermissionConstants.STORAGE_PERMISSIONS)) {
            ToastUtils2.show(mActivity, R.string.tip_no_storage_perm);
            deliverResult(false);
            return;
        }

        GalleryBuilder builder = GalleryBuilder.create(mActivity)
                .setSingleType(!isSingle)
                .setFromJs(true);
        if (showCamera) {
            builder.startForResult(requestPickImage);
        } else {
            builder.startForResult(requestPickMedia);
        }
    }

    /**
     * Names take the form IMG_ plus the date and time to the second, an index from 0 and .jpg,
     * inside PathUtils.getImageDir(). The index only moves past names already on disk, so two
     * calls before either file is written return the same name.
     */
    private File newImageFile() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());

        String dir = PathUtils.getImageDir();
        File photoFile = null;
        // 最多尝试 100 个序号，找不到空位时返回最后一个
        for (int i = 0; i < 100; i++) {
            String suffix = "_" + i;
            photoFile = new File(dir, sdf.format(date) + suffix + ".jpg");
            if (!photoFile.exists()) {
                break;
            }
        }
        return photoFile;
    }

    private boolean onCropResult(Intent intent) {
        // A new crop target is made before the picks are checked, replacing any earlier
        // pendingPhotoFile.
        pendingPhotoFile = newImageFile();
        List<BMediaFile> mediaFiles = (List<BMediaFile>) ResourceUtils.cast(intent.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
        if (CollectionUtils.isEmpty(mediaFiles)) {
            deliverResult(false);
            return true;
        }
        // Only the first picked file is cropped; the crop result returns under requestCaptureFile
        // to onCaptureFileSaved.
        Uri mImageCaptureUri = FileUriUtils.fromFile(new File(mediaFiles.get(0).getPath()));
        Intent cropIntent = ImageCaptureUtil.createCropIntent(mActivity, pendingPhotoFile, mImageCaptureUri, false);
        mActivity.startActivityForResult(cropIntent,requestCaptureFile);
        return true;
    }

    /**
     * resultCode and data are not read; the photo is taken from pendingPhotoFile, which takePhoto
     * set.
     */
    private boolean onTakePhotoResult(int resultCode, Intent data) {

        if (pendingPhotoFile != null) {
            refreshMediaStore(pendingPhotoFile);
            Intent cropIntent;
            // Above API 23 the crop reads from and writes back to the same file. On 23 and below
            // the photo is first renamed to a .tmp file and the crop writes a fresh file, so
            // pendingPhotoFile then points at the crop output. A failed rename is only logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                cropIntent = ImageCaptureUtil.createCropIntent(mActivity.getApplicationContext(), pendingPhotoFile, FileUriUtils.fromFile(pendingPhotoFile), true);
            } else {
                File tempFile = new File(pendingPhotoFile.getAbsolutePath() + ".tmp");
                boolean success = pendingPhotoFile.renameTo(tempFile);
                Logger.d("FileChooserModel", "takePhotoResult: renamed temp file:" + success);
                pendingPhotoFile = newImageFile();
                cropIntent = ImageCaptureUtil.createCropIntent(mActivity, pendingPhotoFile, FileUriUtils.fromFile(tempFile), true);
                //调用裁剪页面
            }
            mActivity.startActivityForResult(cropIntent,requestCaptureFile);

        } else {
            deliverResult(false);
        }
        return true;
    }

    /**
     * Reports the crop output as one Uri when the file exists; a crop that wrote nothing reports
     * loading false.
     */
    private void onCaptureFileSaved() {
        if (pendingPhotoFile != null && pendingPhotoFile.exists()) {
            Uri uri = FileUriUtils.fromFile(pendingPhotoFile);
            notifyFilesPicked(Collections.singletonList(uri));
        } else {
            deliverResult(false);
        }
    }

    private void onTakePhotoDone() {
        // The photo is refreshed and, if it is a regular file, passed to the media scanner. It is
        // then reported whenever pendingPhotoFile is set, whether or not the file exists.
        refreshMediaStore(pendingPhotoFile);
        if (pendingPhotoFile != null && pendingPhotoFile.exists() && pendingPhotoFile.isFile()) {
            MediaScanUtils.notifyMediaScanner(mActivity, pendingPhotoFile.getAbsolutePath());
        }

        if (pendingPhotoFile != null) {
            notifyFileCaptured(pendingPhotoFile);
        } else {
            deliverResult(false);
        }
    }


    private void refreshMediaStore(File photoFile) {
        // A null file is ignored, so onTakePhotoDone can call this before its own null check.
        if (photoFile == null) {
            return;
        }

        ImageUtils.refreshImageFile(photoFile.getAbsolutePath(), null);
    }

    private boolean onMediaPickerResult(Intent data) {
        //图片数据
        Bundle extras = data.getExtras();
        // A result with no extras, or with an empty or missing pick list, reports loading false;
        // otherwise each picked path becomes a file Uri in pick order.
        if (extras != null) {
            List<BMediaFile> mediaFiles = (List<BMediaFile>) ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            if (CollectionUtils.isEmpty(mediaFiles)) {
                deliverResult(false);
            } else {
                List<Uri> fileList = new ArrayList<>();
                for (BMediaFile mediaFile : mediaFiles) {
                    fileList.add(FileUriUtils.fromFile(new File(mediaFile.getPath())));
                }
                notifyFilesPicked(fileList);
            }
        } else {
            deliverResult(false);
        }
        return true;
    }

    private void onGetContentResult(Intent data) {
        onSingleFilePicked(data);
    }

    /**
     * Used for both video capture and the file chooser, whose result Uri comes back as the
     * intent's data; a missing Uri reports loading false.
     */
    private void onSingleFilePicked(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            notifyFilesPicked(Collections.singletonList(uri));
        } else {
            deliverResult(false);
        }
    }

    private void notifyFileCaptured(File file) {
        notifyFilesPicked(Collections.singletonList(FileUriUtils.fromFile(file)));
    }

    private void notifyFilesPicked(List<Uri> uris) {
        // A listener cleared after launch means the result is dropped without notice.
        if (callback != null) {
            callback.onFilesPicked(uris);
        }
    }

    public void setLightAppId(String lightAppId) {
        this.lightAppId = lightAppId;
    }

}
