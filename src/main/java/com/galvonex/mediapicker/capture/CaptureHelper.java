/*
 * Launches photo capture, in-app image editing and in-app cropping for an Activity, with results
 * returned through the caller's onActivityResult under the given request code. openCamera checks
 * that external storage is mounted, then asks the host (which must be a BaseFragmentActivity) for
 * the CAMERA permission. Once it is granted, it either starts CameraPicker or sends a system
 * ACTION_IMAGE_CAPTURE intent from buildCameraIntent, which picks the output Uri form by SDK
 * level. Edit and crop target actions restricted to the app's own package and pass the paths as
 * extras. getCaptureFile supplies a fresh target file for a capture.
 */
package com.galvonex.mediapicker.capture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.camera.CameraPicker;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

public class CaptureHelper {


    /**
     * 创建编辑后图片的保存路径,并跳转到图片编辑界面
     *
     * @param activity             来源目标
     * @param shotImagePath        待编辑的图片路径
     */
    public static void openImageEdit(Activity activity, String shotImagePath) {
        // The edited copy gets a new generated name in the picture directory, so the source image
        // at shotImagePath is left as is.
        String imageName = MediaFileUtils.buildEditImageName(null);
        String savePath = MediaFileUtils.getPicturePath(imageName);
        // The request code is fixed at 37 and editFrom is 0 through startImageEdit, so callers
        // match the result on 37.
        startImageEdit(activity, shotImagePath, savePath, 37);
    }


    public static void openCamera(Activity activity, int requestCode, File file, boolean videoEnabled, int videoMaxLength) {

        // Storage is checked before the permission request, so with no mounted storage the user
        // sees a toast and never gets a permission prompt.
        if (!isSdCardMounted()) {
            ToastUtils2.showToast(activity, ResourceUtils.getString2(MediaPickerResources.string.mp_no_sdcard), Toast.LENGTH_LONG);
            return;
        }

        // The host must be a BaseFragmentActivity; any other Activity throws ClassCastException
        // here.
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
        baseFragmentActivity.requestPermissionsOrRun(1002, new PermissionCallback() {
            @Override
            public void onPermissionGranted(int permissionRequestCode, List<String> perms) {
                // The camera choice is read when the permission is granted, not when openCamera is
                // called.
                if (useCustomCamera()){
                    // Only the custom camera gets videoEnabled and videoMaxLength; the system
                    // capture intent below ignores both.
                    CameraPicker.startCamera(activity, file.getAbsolutePath(), videoEnabled, videoMaxLength, requestCode);
                } else {
                    Intent intent = buildCameraIntent(activity, file);
                    // buildCameraIntent returns null when storage is unmounted or Uri creation
                    // failed, and it has already shown a toast in both cases.
                    if (null == intent) {
                        return;
                    }
                    // Launch failures, such as no app handling the capture action, show a toast,
                    // and no result arrives for requestCode.
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        ToastUtils2.showToast(activity, ResourceUtils.getString2(MediaPickerResources.string.mp_open_camera_failed), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onPermissionDenied(int permissionRequestCode, List<String> perms) {
                // The dialog's click listener does nothing extra, so denial ends the flow with no
                // result for requestCode.
                PermissionUtils.showPermissionDeniedDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, ResourceUtils.getString2(MediaPickerResources.string.mp_no_camera_permission));
            }
        }, Manifest.permission.CAMERA);


    }

    /**
     * 启动图片编辑的界面
     *
     * @param activity       来源
     * @param filePath       图片的存放路径
     * @param savePath       保存的路径
     * @param requestCode    请求码
     */
    public static void startImageEdit(final Activity activity, final String filePath, final String savePath, final int requestCode) {
        startImageEditForResult(activity, filePath, savePath, 0, requestCode);
    }

    /**
     * 启动图片编辑的界面
     *
     * @param activity       来源
     * @param filePath       图片的存放路径
     * @param savePath       保存的路径
     * @param editFrom       编辑的来源区分
     * @param requestCode    请求码
     */
    public static void startImageEditForResult(final Activity activity, final String filePath, final String savePath, final int editFrom, final int requestCode) {
        // The edit intent is built and sent inside the Runnable handed to
        // runWithStoragePermission.
        MediaFileUtils.runWithStoragePermission(activity, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.galvonex.img.edit");
                // setPackage limits resolution of the custom action to this app, so no other app
                // can receive the image Uri.
                intent.setPackage(activity.getPackageName());
                intent.putExtra("IMAGE_EDIT_FROM", editFrom);

                Uri fileUri = Uri.fromFile(new File(filePath));
                intent.putExtra("IMAGE_URI", fileUri);
                intent.putExtra("IMAGE_SAVE_PATH", savePath);
                // With CLEAR_TOP, if the editor is already in the task, the activities above it
                // are closed instead of another copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }


    /**
     * Opens the app's own crop screen on filePath; the cropped image is written to savePath.
     */
    public static void startCrop(Activity activity, String filePath, String savePath, int requestCode) {
        // Unlike editing, cropping starts at once without a storage-permission wrapper, and both
        // input and output go as file Uris.
        Intent intent = new Intent("com.galvonex.img.crop");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("com.galvonex.func.imageedit.InputUri", Uri.fromFile(new File(filePath)));
        intent.putExtra("com.galvonex.func.imageedit.OutputUri", Uri.fromFile(new File(savePath)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 生成拍照图片的文件
     */
    public static File getCaptureFile() {
        // Only the File object is built here; this method doesn't create the file on disk.
        String fileName = MediaFileUtils.buildImageName(null);
        final String filePath = MediaFileUtils.getPicturePath(fileName);
        File temp = new File(filePath);
        return temp;
    }

    /**
     * 判断SD卡是否插入(表示是否可读/写)
     *
     * @return true：能读/写 false ：不能读/写
     */
    private static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only also returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 是否使用自定义相机
     */
    public static boolean useCustomCamera() {
        boolean useCustomCamera;
        // A stored user preference wins once it has been set. Otherwise the team parameter
        // takePhotoType from the "runtime" service decides: 1 means the custom camera, and any
        // other value means the system camera.
        if(UserPrefs.hasEnableCustomCamera()){
            useCustomCamera = UserPrefs.isEnableCustomCamera();
        } else {
            IRuntimeService runtimeProvider = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
            Object takePhotoType = runtimeProvider.teamParams("takePhotoType", Integer.class);
            useCustomCamera = (int) takePhotoType == 1;
        }
        return useCustomCamera;
    }

    /**
     * 构建调用系统相机拍照的Intent
     */
    public static Intent buildCameraIntent(Context context, File targetFile) {
        Intent intent = null;
        if (isSdCardMounted()) {
            Uri fileUri = null;
            try {
                // Three Uri strategies are used. R and later use FileUriUtils.fromFile. N up to Q
                // insert a MediaStore row carrying the target path when write permission is held,
                // and fall back to a content Uri from FileUriUtils. Below N a plain file Uri is
                // used.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    fileUri = FileUriUtils.fromFile(targetFile);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    if (MediaFileUtils.hasWriteStoragePermission()) {
                        // 有写的权限
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, targetFile.getAbsolutePath());
                        fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    // insert can return null, and it is skipped without write permission, so the
                    // content-Uri fallback covers both cases.
                    if (fileUri == null) {
                        fileUri = FileUriUtils.getContentUri(context, targetFile);
                    }
                } else {
                    fileUri = Uri.fromFile(targetFile);
                }
            } catch (RuntimeException exception) {
                ToastUtils2.showToast(context, ResourceUtils.getString2(MediaPickerResources.string.mp_open_camera_failed), Toast.LENGTH_LONG);
                return null;
            }
            intent = new Intent();
            // The grant flags let the camera app read and write the content Uri it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", false);
            // With EXTRA_OUTPUT set, the camera writes the full image to targetFile's Uri instead
            // of returning bitmap data in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            ToastUtils2.showToast(context, context.getString(MediaPickerResources.string.mp_no_sdcard), Toast.LENGTH_LONG);
        }
        return intent;
    }
}
