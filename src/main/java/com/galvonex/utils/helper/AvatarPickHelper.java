/*
 * Runs image picking for an Activity. It launches the camera, a gallery picker or a crop screen
 * with startActivityForResult. When the host forwards the result to onActivityResult, it hands a
 * finished File to the current PhotoCallback. takePhoto and pickFromGallery deliver the captured
 * or picked image directly, while both dialog choices from showPickerDialog go through cropping
 * into a newly named file. The callback and photoFile fields are shared across calls: each entry
 * point replaces callback, and photoFile must still name the capture or crop target when the
 * matching result arrives, so the same instance has to receive the result.
 */
package com.galvonex.utils.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ImageSaveUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.func.imge.CropResult;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

// ═══════════════════════════════════════════════════════════════
// 通用头像/媒体选择 + 裁剪
// ═══════════════════════════════════════════════════════════════

public class AvatarPickHelper {

    /**
     * Receives the image at the end of a flow that completes; it is not called when a branch skips
     * or fails.
     */
    public interface PhotoCallback {
        void onFileReady(File file);
    }

    private Activity activity;
    private PhotoCallback callback;
    /**
     * Current capture or crop destination, renamed by createPhotoFile before each camera launch
     * and each gallery crop, then read back when the result returns.
     */
    private File photoFile;

    // Dialog selectMode 支持扩展第三项
    private String extraItemLabel;
    /**
     * The optional third dialog entry appears only when extraItemLabel is non-empty; a null action
     * with a label acts like cancel.
     */
    private Runnable extraItemAction;

    public AvatarPickHelper(Activity activity) {
        this.activity = activity;
    }

    // ========== 供外部调用 ==========

    public void takePhoto(PhotoCallback cb) {
        // The callback is stored before the permission check, so even a refused call replaces the
        // previously registered callback.
        this.callback = cb;
        // Only storage permission is checked; without it a toast is shown, nothing is launched and
        // the callback is never called.
        if (!PermissionUtils.hasPermission(activity, PermissionConstants.STORAGE)) {
            ToastUtils2.showToast(activity, R.string.tip_no_storage_perm);
            return;
        }
        createPhotoFile();
        // Request code 4100 selects the camera branch of onActivityResult that does not crop.
        ImageCaptureUtil.takePhoto(activity, 4100, photoFile);
    }

    public void pickFromGallery(PhotoCallback cb) {
        this.callback = cb;
        if (!PermissionUtils.hasPermission(activity, PermissionConstants.STORAGE)) {
            ToastUtils2.showToast(activity, R.string.tip_no_storage_perm);
            return;
        }
        // Single-selection picker with capture and edit disabled; request code 4101 routes the
        // result to the branch that delivers the picked path without cropping.
        GalleryBuilder.create(activity)
                .setShowMode(0)
                .setFromJs(true)
                .setEnableCapture(false)
                .setSingleType(true)
                .setShowOrigin(false)
                .setShowEdit(false)
                .startForResult(4101);
    }

    /**
     * Takes effect on the next showPickerDialog call; an empty or null label removes the entry.
     */
    public void setExtraOption(String label, Runnable action) {
        this.extraItemLabel = label;
        this.extraItemAction = action;
    }

    // ========== showPickerDialog：弹出选项（相册、拍照、可选扩展项、取消） ==========
    //   相册与拍照的结果经裁剪后通过 cb.onFileReady(file) 返回

    public void showPickerDialog(PhotoCallback cb) {
        this.callback = cb;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        java.util.List<String> items = new java.util.ArrayList<>();
        items.add(ResourceUtils.getString2(R.string.contact_choose_picture));
        items.add(ResourceUtils.getString2(R.string.contact_takepicture));

        // The same isEmpty test guards the matching action below, which keeps items and actions
        // index-aligned.
        if (!TextUtils.isEmpty(extraItemLabel)) {
            items.add(extraItemLabel);
        }
        items.add(ResourceUtils.getString2(R.string.timeline_menu_cancel));

        final Runnable galleryAction = new Runnable() {
            @Override
            public void run() {
                openGallery();
            }
        };
        final Runnable cameraAction = new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        };

        // Parallel to items: the dialog index which selects the Runnable at the same position.
        // With an extra label the order is gallery, camera, extra, cancel, so which = 2 runs
        // extraItemAction.
        java.util.List<Runnable> actions = new java.util.ArrayList<>();
        actions.add(galleryAction);
        actions.add(cameraAction);
        if (!TextUtils.isEmpty(extraItemLabel)) {
            actions.add(extraItemAction);
        }
        actions.add(null); // cancel

        builder.setTitle(ResourceUtils.getString2(R.string.ext_173));
        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null entry, such as cancel, is skipped, so choosing it only closes the dialog.
                final Runnable action = actions.get(which);
                if (action != null) {
                    action.run();
                }
            }
        });
        builder.create().show();
    }

    private void openGallery() {
        if (!PermissionUtils.hasPermission(activity, PermissionConstants.STORAGE)) {
            ToastUtils2.showToast(activity, R.string.tip_no_storage_perm);
            return;
        }
        // Same picker settings as pickFromGallery, but request code 4098 sends the result to the
        // crop branch.
        GalleryBuilder.create(activity)
                .setShowMode(0)
                .setFromJs(true)
                .setEnableCapture(false)
                .setSingleType(true)
                .setShowOrigin(false)
                .setShowEdit(false)
                .startForResult(4098);
    }

    private void openCamera() {
        if (!PermissionUtils.hasPermission(activity, PermissionConstants.STORAGE)) {
            ToastUtils2.showToast(activity, R.string.tip_no_storage_perm);
            return;
        }
        // A new unused name is chosen before each capture, and 4097 selects the camera branch that
        // crops.
        createPhotoFile();
        ImageCaptureUtil.takePhoto(activity, 4097, photoFile);
    }

    // ========== onActivityResult：返回 true 表示已处理 ==========

    public boolean handleActivityResult(int requestCode, android.content.Intent data) {
        return onActivityResult(requestCode, data);
    }

    /**
     * Dispatches on request code only; no result code is passed in, so each branch judges success
     * from data, the CropResult or the file on disk. Returns true for every code this helper
     * issues (4097 to 4101 and 38) and false for any other code.
     */
    public boolean onActivityResult(int requestCode, android.content.Intent data) {
        switch (requestCode) {
            case 4097: {
                // 拍照返回，需裁剪
                refreshMediaStore(photoFile);
                // SDK_INT above M means Android 7.0 or later; there the in-app crop screen reads
                // and overwrites the captured file itself, and its result returns under code 38.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    // Android 7.0+ 用裁剪界面
                    Uri uri = Uri.fromFile(photoFile);
                    startCrop(activity, uri, uri);
                    return true;
                } else {
                    // On older versions the system crop intent is used: the capture is renamed to
                    // a .tmp sibling, photoFile moves to a new name as the crop output, and the
                    // .tmp file is passed as a content URI input. If the rename fails, nothing is
                    // launched, but the code still counts as handled.
                    File tmp = new File(photoFile.getAbsolutePath() + ".tmp");
                    if (photoFile.renameTo(tmp)) {
                        createPhotoFile();
                        Uri fromFile = FileUriUtils.getContentUri(activity, tmp);
                        android.content.Intent intent = ImageCaptureUtil.createCropIntent(activity.getApplicationContext(),
                                photoFile, fromFile, true);
                        // Code 4099 returns to the branch that delivers photoFile.
                        activity.startActivityForResult(intent, 4099);
                    }
                    return true;
                }
            }
            case 4099: {
                // 系统裁剪返回
                if (photoFile != null) {
                    ImageSaveUtils.scanMediaFile(photoFile.getAbsolutePath());
                    deliverFile(photoFile);
                }
                return true;
            }
            case 4100: {
                // 拍照返回，不裁剪
                if (photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                    ImageSaveUtils.scanMediaFile(photoFile.getAbsolutePath());
                    deliverFile(photoFile);
                }
                return true;
            }
            case 38: {
                // 裁剪界面返回
                if (data == null) return true;
                CropResult result = data.getParcelableExtra(
                        "com.galvonex.func.imageedit.OutputData");
                if (result != null && result.isSuccess()) {
                    String path = result.getOutputPath();
                    // The crop result is accepted only when its output path equals the current
                    // photoFile, so output written anywhere else is not delivered.
                    if (!TextUtils.isEmpty(path) && TextUtils.equals(photoFile.getAbsolutePath(), path)) {
                        ImageSaveUtils.scanMediaFile(photoFile.getAbsolutePath());
                        deliverFile(photoFile);
                    }
                }
                return true;
            }
            case 4098: {
                // 相册选图返回，需裁剪
                if (data == null) return true;
                // A new destination is named before cropping, so the crop reads the picked file
                // and writes to a separate photoFile, which the 38 branch then checks against.
                createPhotoFile();
                List<BMediaFile> files = ResourceUtils.cast(
                        data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
                if (ResourceUtils.isEmpty(files)) return true;
                // Only the first picked item is used.
                String path = files.get(0).getPath();
                if (TextUtils.isEmpty(path)) return true;
                File srcFile = new File(path);
                if (!srcFile.exists()) return true;
                startCrop(activity, Uri.fromFile(srcFile), Uri.fromFile(photoFile));
                return true;
            }
            case 4101: {
                // 相册选图返回，不裁剪
                if (data == null) return true;
                List<BMediaFile> galleryFiles = ResourceUtils.cast(
                        data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
                if (ResourceUtils.isEmpty(galleryFiles)) return true;
                String galleryPath = galleryFiles.get(0).getPath();
                if (!TextUtils.isEmpty(galleryPath)) {
                    File srcFile = new File(galleryPath);
                    if (srcFile.exists()) {
                        // The picked file is delivered as it is, with no copy, crop or media scan.
                        deliverFile(srcFile);
                    }
                }
                return true;
            }
        }
        // Unknown request codes are left to the caller.
        return false;
    }

    // ========== 裁剪启动方法 ==========

    public static void startCrop(Activity activity, Uri oriUri, Uri destUri) {
        // setPackage limits this action to the app's own package. The input and output URIs travel
        // as extras, and the result comes back under request code 38.
        Intent intent = new Intent("com.galvonex.img.crop");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("com.galvonex.func.imageedit.InputUri", oriUri);
        intent.putExtra("com.galvonex.func.imageedit.OutputUri", destUri);
        activity.startActivityForResult(intent, 38);
    }

    // ========== 内部方法 ==========

    private void createPhotoFile() {
        // 文件名规则 IMG_yyyyMMdd_HHmmss_N.jpg
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", java.util.Locale.getDefault());
        java.io.File file = MediaFileUtils.getPicturesDir();
        File fName = null;
        // Tries suffixes _0 to _99 under one timestamp and stops at the first name with no
        // existing file, so two captures in the same second get _0 and _1. If all 100 names exist,
        // the _99 name is used anyway. Only a name is chosen here; no file is created.
        for (int i = 0; i < 100; i++) {
            String suffix = "_" + i;
            fName = new java.io.File(file, format.format(date) + suffix + ".jpg");
            if (!fName.exists()) {
                break;
            }
        }
        photoFile = fName;
    }

    private void deliverFile(File file) {
        // Without a callback the file is dropped silently.
        if (callback != null) {
            callback.onFileReady(file);
        }
    }

    private void refreshMediaStore(File file) {
        if (file == null) return;
        ImageUtils.refreshImageCache(file.getAbsolutePath(), null);
    }
}
