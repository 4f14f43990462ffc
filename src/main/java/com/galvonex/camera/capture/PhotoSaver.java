/*
 * Static helpers for the capture screen. They choose preview and video sizes from camera-supported
 * lists, save a captured bitmap to the album, show permission and error dialogs or toasts, and
 * place or hide the focus-frame view. Saving starts in saveToAlbum, which checks the activity and
 * mounted storage, asks for storage permission, then calls saveBitmapToFile to downscale and write
 * a JPEG before a media scan. Results reach the caller's SaveResultListener as a success flag plus
 * a numeric code, and showCaptureErrorToast turns some of these codes into messages. The class
 * keeps no mutable state.
 */
package com.galvonex.camera.capture;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvenix.android.util.BitmapUtil2;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.galvonex.camera.business.CameraDevice;
import com.galvonex.camera.business.FlashState;
import com.galvonex.camera.core.CameraManager;
import com.galvonex.camera.event.CameraEvent;
import com.galvonex.camera.ui.activity.CameraCaptureActivity;
import com.galvonex.camera.ui.widget.FlashSwitchPopup;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.ScreenUtils;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.res.values.ResourceIds.AnimIds;
import com.galvonex.res.values.ResourceIds.DimenIds;
import com.galvonex.res.values.ResourceIds.StringIds;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.MediaSaveType;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class PhotoSaver {
    private static final String TAG = "a";

    /**
     * Tapping the confirm button posts CameraEvent(100) on the default EventBus, leaving the
     * reaction to whatever subscribes.
     */
    public static void showStartVideoError(Activity activity) {
        DialogUtils.showConfirmDialog(activity, ResourceUtils
                .getString2(StringIds.ms_tip), ResourceUtils.getString2(StringIds.ms_start_video_error),
                ResourceUtils.getString2(StringIds.ms_confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        EventBus.getDefault().post(new CameraEvent(100));
                    }
                });
    }

    public static void showCameraPermissionTip(Activity activity) {
        DialogUtils.showConfirmDialog(activity,
                ResourceUtils.getString2(StringIds.ms_tip),
                ResourceUtils.getString2(StringIds.ms_camera_permission_not_open_tip),
                ResourceUtils.getString2(StringIds.ms_scan_dialog_btn),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        EventBus.getDefault().post(new CameraEvent(100));
                    }
                }
        );
    }

    /**
     * Returns null for a null or empty list. The first pass looks for an exact match of the
     * orientation-free aspect ratio, with the long side at most 2960 and the short side at most
     * 1440. Because the area test is ">= minValue", it ends on the largest-area match, and on the
     * last of equal areas. For a 1080x1920 target (ratio 0.5625), both 1280x720 and 1920x1080
     * match, and 1920x1080 wins in any order. Ratios are compared as exact floats, so near-equal
     * ratios do not match.
     */
    public static Camera.Size pickPreviewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        if (sizes == null || sizes.size() <= 0) {
            return null;
        }
        // Try to find a size match aspect ratio and size
        float aspectRatio = aspectRatio(targetWidth, targetHeight);
        Camera.Size closeFit16x9 = null;
        int minValue = 0;
        int size = sizes.size();
        for (int i = 0; i < size; i++) {
            Camera.Size s = sizes.get(i);
            if (aspectRatio(s.width, s.height) != aspectRatio
                    || s.width * s.height < minValue
                    || Math.max(s.width, s.height) > 2960
                    || Math.min(s.width, s.height) > 1440) {
                continue;
            }
            closeFit16x9 = s;
            minValue = s.width * s.height;
        }

        if (closeFit16x9 != null) {
            return closeFit16x9;
        }

        // Try to find the largest size that does not exceed the target
        int curSize = -1;
        // Fallback pass: keeps the largest area that does not exceed the target area, with the
        // long side at most 2960 and the short side at most targetWidth. If nothing passes, the
        // result is null.
        int minTotalSizeDiff = 0;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (s.height * s.width >= minTotalSizeDiff && s.height * s.width <= targetHeight * targetWidth
                    && Math.max(s.width, s.height) <= 2960
                    && Math.min(s.width, s.height) <= targetWidth) {
                minTotalSizeDiff = s.height * s.width;
                curSize = i;
            }
        }
        return curSize == -1 ? null : sizes.get(curSize);
    }

    /**
     * Chooses the best preview size for a camera. The screen resolution is preferred however we iterate over all possible
     * sizes in order to find a suitable size
     *
     * @param parameters - Parameters with supported sizes
     * @param screenResolution - screen resolution. If this is null then the largest preview size's aspect ratio is used
     * @return - the supported preview size whose aspect ratio is closest to the screen resolution
     */
    public static Camera.Size chooseBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        if (parameters == null) {
            return null;
        }
        // An empty or missing supported list falls back to the current preview size, with no
        // sorting.
        if (ResourceUtils.isEmpty(parameters.getSupportedPreviewSizes())) {
            return parameters.getPreviewSize();
        }

        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Sort from largest to smallest
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                if (lhs == null || rhs == null) return 0;
                int result = Integer.compare(rhs.width, lhs.width);
                if (result == 0) {
                    result = Integer.compare(rhs.height, lhs.height);
                }
                return result;
            }
        });

        Camera.Size bestSize = supportedPreviewSizes.get(0);

        float screenAspectRatio;
        if (screenResolution != null) {
            screenAspectRatio = (float) screenResolution.x / (float) screenResolution.y;
        } else {
            float bestSizesratio = (float) bestSize.width / (float) bestSize.height;
            screenAspectRatio = bestSizesratio;
        }
        // Normalize the aspect ratio to a value <= 1
        if (screenAspectRatio > 1) {
            screenAspectRatio = 1f / screenAspectRatio;
        }

        // Each size is scored by its raw height/width, so landscape sizes line up with the
        // normalized ratio. Only a strictly smaller difference replaces the current best. For
        // example, against 0.4615, 2340x1080 (0.4615) beats 1920x1080 (0.5625).
        for (Camera.Size s : supportedPreviewSizes) {
            if (Math.abs((float) s.height / (float) s.width - screenAspectRatio) < Math.abs((float) bestSize.height /
                    (float) bestSize.width - screenAspectRatio)) {
                bestSize = s;
            }
        }
        return bestSize;
    }

    /**
     * Candidates come from the recorder's video sizes when present, otherwise from preview sizes,
     * and any size not also in previewSizes is skipped. Size equality is by width and height. The
     * ratio of each candidate is short over long, so it never exceeds 1. An exact match with
     * targetRatio therefore needs w no larger than h: w=1080, h=1920 gives 0.5625, which 1920x1080
     * matches.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> mediaRecorderSupportedVideoSizes,
            List<Camera.Size> previewSizes, int w, int h, int maxLen, int virtualLen, boolean isQualityHight) {
        double temp = 0;

        double targetRatio = (double) w / h;
        List<Camera.Size> sizes = previewSizes;
        if (mediaRecorderSupportedVideoSizes != null)
            sizes = mediaRecorderSupportedVideoSizes;

        Camera.Size optimalSize = null;
        boolean ratioMatched = false;
        double minDiffRatio = Double.MAX_VALUE;
        double minDiffVirtualLen = Double.MAX_VALUE;
        double tempRatio = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            if (!previewSizes.contains(size)) {
                continue;
            }

            double ratio = (double) Math.min(size.width, size.height) / (double) Math.max(size.width, size.height);
            Logger.d(TAG, "getOptimalVideoSize: " + ratio);
            // In high-quality mode, a size whose long side equals virtualLen and is within maxLen
            // is taken at once, and the loop stops.
            if (isQualityHight) {
                if (Math.max(size.width, size.height) == virtualLen && Math.max(size.width, size.height) <= maxLen) {
                    if (previewSizes.contains(size)) {
                        optimalSize = size;
                        break;
                    }
                }
            }

            // Once an exact ratio match exists, later exact matches replace it when their long
            // side is as close or closer to virtualLen, so ties go to the later size. Sizes that
            // do not match are ignored from then on.
            if (ratio == targetRatio) {
                if (!ratioMatched) {
                    optimalSize = size;
                    minDiffVirtualLen = Math.abs(Math.max(size.width, size.height) - virtualLen);
                } else if (Math.abs(Math.max(size.width, size.height) - virtualLen) <= minDiffVirtualLen) {
                    optimalSize = size;
                    minDiffVirtualLen = Math.abs(Math.max(size.width, size.height) - virtualLen);
                }
                ratioMatched = true;

            } else if (!ratioMatched) {
                tempRatio = Math.abs(ratio - targetRatio);
                if (tempRatio < minDiffRatio) {
                    optimalSize = size;
                    minDiffRatio = tempRatio;
                } else if (tempRatio == minDiffRatio) {
                    if (Math.abs(Math.max(size.width, size.height) - virtualLen) < minDiffVirtualLen) {
                        optimalSize = size;
                        minDiffVirtualLen = Math.abs(Math.max(size.width, size.height) - virtualLen);
                    }
                }
            }
        }

        // Only reached when no candidate was also in previewSizes. This loop then finds none
        // either, so the result stays null.
        if (optimalSize == null) {
            double minDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                temp = Math.max(size.width, size.height) - virtualLen;
                if (Math.abs(temp) < minDiff) {
                    if (previewSizes.contains(size)) {
                        optimalSize = size;
                        minDiff = Math.abs(temp);
                    }
                }
            }
        }

        return optimalSize;
    }


    /**
     * The listener is set before showAt so that selections made right after the popup appears are
     * delivered.
     */
    public static FlashSwitchPopup createFlashWidget(Context context, View parent, FlashState flash, int width, FlashSwitchPopup.FlashSwitchListener listener) {
        FlashSwitchPopup flashSwitch = new FlashSwitchPopup(context, flash, width);
        flashSwitch.setListener(listener);
        flashSwitch.showAt(parent);
        return flashSwitch;
    }

    /**
     * Downscales to fit 1080 on Wi-Fi or 720 otherwise, then writes JPEG to dstPath. Returns
     * dstPath, or null if the bitmap is null or recycled or an error occurs. Each failure is
     * reported through saveResListener here. When scaling happens, the input bitmap is recycled.
     */
    private static String saveBitmapToFile(String dstPath, Bitmap oldBmp, CameraManager.SaveResultListener saveResListener) {
        File photoFile = new File(dstPath);
        FileOutputStream fos = null;
        String result = null;
        try {
            // A null or recycled bitmap gets no file written. It is reported as 10009, and the
            // method returns null.
            if (oldBmp != null && !oldBmp.isRecycled()) {
                fos = FileUtils.openOutputStream(photoFile);

                // flag = true, 1080P; false, 720P
                boolean flag = CaptureStorage.isWifiConnected();
                // Wi-Fi picks 1080 as the long-side limit and JPEG quality 90; otherwise the limit
                // is 720 and quality 80.
                int maxLen = flag ? 1080 : 720;

                int oldBmpWidth = oldBmp.getWidth();
                int oldBmpHeight = oldBmp.getHeight();

                int[] size = BitmapUtil2.computeScaledSize(oldBmpWidth, oldBmpHeight, maxLen);
                int newWidth4Expose = size[0];
                int newHeight4Expose = size[1];

                int scale = BitmapUtil2.computeSampleSize(oldBmpWidth, oldBmpHeight, newWidth4Expose, newHeight4Expose);

                // Integer division by the sample factor gives a rough reduced size. For example, a
                // factor of 2 turns 4000x3000 into 2000x1500.
                int width1 = oldBmpWidth / scale;
                int height1 = oldBmpHeight / scale;

                // A factor of 1 leaves the size unchanged, so the original is compressed without
                // rescaling or recycling.
                if (height1 != oldBmpHeight || width1 != oldBmpWidth) {
                    Bitmap bitmap1;
                    // If the divided size still has more pixels than the computed target, the
                    // target dimensions are used. Otherwise the divided size is kept. Both
                    // branches recycle the source and continue with the new bitmap.
                    if (width1 * height1 > newWidth4Expose * newHeight4Expose) {
                        bitmap1 = Bitmap.createScaledBitmap(oldBmp, newWidth4Expose, newHeight4Expose, true);
                        oldBmp.recycle();
                        oldBmp = bitmap1;
                    } else {
                        bitmap1 = Bitmap.createScaledBitmap(oldBmp, width1, height1, true);
                        oldBmp.recycle();
                        oldBmp = bitmap1;
                    }
                }

                // Compress is skipped for a recycled bitmap, but result is still set to dstPath.
                if (!oldBmp.isRecycled()) {
                    oldBmp.compress(Bitmap.CompressFormat.JPEG, flag ? 90 : 80, fos);
                }

                result = dstPath;
            } else if (saveResListener != null) {
                saveResListener.onPictureTaken(false, null, 10009);
            }
        } catch (IOException e) {
            Logger.d("CaptureOp","save Photo to album failed at IO.");
            if (saveResListener != null){
                if(isLowStorage(dstPath)){
                    //存储空间不足导致保存失败
                    saveResListener.onPictureTaken(false, null, 10004);
                }else{
                    saveResListener.onPictureTaken(false, null, 10009);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.d("CaptureOp","save Photo to album failed at OOM.");
            if (saveResListener != null)
                saveResListener.onPictureTaken(false, null, 10009);
        }catch (IllegalArgumentException e){
            Logger.d("CaptureOp","cannot use a recycled source in createBitmap.");
            if (saveResListener != null)
                saveResListener.onPictureTaken(false, null, 10009);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将图片保存在本地
     */
    public static void saveToAlbum(final Activity activity, final Bitmap bmp, final String path,
            final CameraManager.SaveResultListener saveResListener) {
        // An invalid activity returns with no listener call. Unmounted storage is reported as
        // 10002.
        if (DialogUtils.isActivityInvalid(activity)) {
            return;
        }

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            if (saveResListener != null) {
                saveResListener.onPictureTaken(false, null, 10002);
            }
            return;
        }

        // Saving runs only after the storage permission is granted. On denial the permission
        // dialog is shown and 10002 is reported.
        PermissionManager.getInstance().requestPermissions(activity, 0, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                String result = saveBitmapToFile(path, bmp, saveResListener);
                // A null or empty result means saveBitmapToFile failed. The success callback
                // receives the bmp reference passed in here.
                boolean success = !TextUtils.isEmpty(result);

                if (success) {
                    MediaFileUtils.scanMediaFile(result);
                }
                // A failure has been reported by saveBitmapToFile already.
                if (success && saveResListener != null) {
                    saveResListener.onPictureTaken(true, bmp, 0);
                }
            }

            @Override
            public void onDenied() {
                showErrorDialog(activity, ResourceUtils
                        .getString2(StringIds.ms_permission_storage));
                if (saveResListener != null) {
                    saveResListener.onPictureTaken(false, null, 10002);
                }
            }
        }, PermissionConstants.STORAGE);
    }

    public static void showErrorDialog(Activity activity, String message) {
        PermissionUtils.showPermissionDialog(activity, null, message);
    }

    /**
     * 判断是否剩余的磁盘空间不足
     */
    private static boolean isLowStorage(String path){
        // True only when external storage is mounted, path lies under its root and free space is
        // at most 512 (KB, as measured by getAvailableStorageSize). A measurement error returns 0,
        // which counts as low.
        final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return !CaptureStorage.isExternalStorageUnavailable() && !TextUtils.isEmpty(storagePath) && path.startsWith(storagePath)
                && getAvailableStorageSize() <= 512;
    }

    /**
     * A null or empty list returns false. Otherwise value must be non-null, because value.equals
     * is called on each element.
     */
    public static boolean containsString(List<String> strings, String value) {
        if (strings != null && strings.size() > 0) {
            for (int i = 0; i < strings.size(); i++) {
                if (value.equals(strings.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each element is unboxed for the comparison, so a null element reached before a match throws.
     */
    public static boolean containsInt(List<Integer> ints, int value) {
        if (ints != null && ints.size() > 0) {
            for (int i = 0; i < ints.size(); i++) {
                if (value == ints.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 向相机界面出现手势时，显示Focus Frame动画效果
     */
    public static void showFocusFrame(Activity activity, boolean isShotVideoOnly, int offset, View focusImageView, int x, int y) {
        // The frame is centred on the touch point (x, y) using half of its dimension resource.
        int halflen = AppContextHolder.getApplication().getResources().getDimensionPixelSize(DimenIds.video_focus_frame_size) / 2;
        int left = x - halflen;
        int top = y - halflen;

        int space = DensityUtils.dip2px(activity, 2.0f); //2dp

        int bottomPadding = 0;

        if (isShotVideoOnly) {
            bottomPadding = DensityUtils.dip2px(activity, 120.0f);
        } else {
            bottomPadding = DensityUtils.dip2px(activity, 80.0f);
        }

        int topPadding = DensityUtils.dip2px(activity, 44.0f);

        //焦点框超出可用区域时不显示
        if (y + halflen + space > ScreenUtils.getScreenHeight() + offset - bottomPadding || top - space < topPadding) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusImageView.getLayoutParams();
        // Margins are clamped at 0 so that a touch near the left or top edge keeps the view on
        // screen.
        lp.leftMargin = left <= 0 ? 0 : left;
        lp.topMargin = top <= 0 ? 0 : top;
        focusImageView.setLayoutParams(lp);

        focusImageView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, AnimIds.scale_home_operation_up);
        focusImageView.startAnimation(animation);
    }

    /**
     * Only request code 1001 triggers a camera permission request, which uses request code 1002;
     * any other code does nothing.
     */
    public static void requestCameraPermission(CameraCaptureActivity activity, int reqStorage) {
        if (reqStorage == 1001) {
            activity.requestPermissionsOrRun(1002, activity, Manifest.permission.CAMERA);
        }
    }

    /**
     * Ends the activity with RESULT_CANCELED and error_code "no_permission" so the caller can tell
     * a permission refusal from a plain cancel.
     */
    private static void finishWithNoPermission(Activity activity) {
        Intent data = new Intent();
        data.putExtra("error_code", "no_permission");
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
    }

    public static String getPhotoPath() {
        String name = MediaFileUtils.buildVideoName(null);
        return new File(CaptureStorage.getPhotoDir(), name).getAbsolutePath();
    }

    public static String getVideoPath() {
        String name = MediaFileUtils.buildImageName(null);
        return new File(CaptureStorage.getVideoDir(), name).getAbsolutePath();
    }

    /**
     * 获得SD卡可用的磁盘空间大小
     */
    @SuppressWarnings("deprecation")
    private static long getAvailableStorageSize() {
        // Free space is block size times available blocks, in kilobytes. For example, 4096 bytes ×
        // 100 blocks = 409600 / 1024 = 400 KB.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = null;
        long blockSize = 0;
        long blockLeft = 0;
        try {
            stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            blockLeft = stat.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return (blockSize * blockLeft / 1024); // KB
    }

    public static void hideWithAnimation(final ImageView view, boolean animation) {
        // Any running animation is cleared first. With animation, the view becomes GONE only when
        // the fade-out ends.
        view.clearAnimation();
        if (!animation) {
            view.setVisibility(View.GONE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(AppContextHolder.getApplication(),
                    AnimIds.alpha_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(fadeOut);
        }
    }

    /**
     * Short side over long side, so 1920x1080 and 1080x1920 both give 0.5625 and orientation does
     * not matter.
     */
    private static float aspectRatio(int w, int h) {
        return (float) Math.min(w, h) * 1f / (float) Math.max(w, h);
    }

    public static void showCaptureErrorToast(int failType) {
        Application app = AppContextHolder.getApplication();
        // Only 10001, 10003, 10002, 10004 and 10008 show a toast. Other codes, such as 10009 from
        // saving, show nothing.
        switch (failType) {
            case 10001:
            case 10003:
                ToastUtils2.show(app, StringIds.ms_camera_permission_not_open_tip);
                break;

            case 10002:
                ToastUtils2.show(app, StringIds.ms_toast_71);
                break;

            case 10004:
                ToastUtils2.show(app, StringIds.ms_tip_storage_no_free);
                break;

            case 10008:
                ToastUtils2.show(app, StringIds.ms_tip_shoot_failed);
                break;

        }
    }

    public static void showPermissionDeniedDialog(Activity activity, int requestCode) {
        DialogInterface.OnClickListener listener = null;
        String message = "";
        // Code 1001 shows the microphone message and 1002 the camera message; both finish the
        // activity on click. Any other code returns without a dialog.
        switch (requestCode) {
            case 1001:
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishWithNoPermission(activity);
                    }
                };
                message = ResourceUtils.getString2(StringIds.ms_no_mic_permission);
                break;
            case 1002:
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishWithNoPermission(activity);
                    }
                };
                message = ResourceUtils.getString2(StringIds.ms_no_camera_permission);
                break;
            default:
                return;
        }
        PermissionUtils.showPermissionDialog(activity, listener, message);
    }

    /**
     * The intent is limited to this app's package and started for result with request code 37. It
     * carries the source image URI, the caller's origin code and a fresh save path for the edited
     * picture.
     */
    public static void openImageEditor(final Activity activity, final String path, final int from) {
        MediaFileUtils.runWithActivity(activity, new Runnable() {
            @Override
            public void run() {
                Intent editorIntent = new Intent("com.galvonex.img.edit");
                editorIntent.setPackage(activity.getPackageName());
                editorIntent.putExtra("IMAGE_URI", Uri.fromFile(new File(path)));
                editorIntent.putExtra("IMAGE_EDIT_FROM", from);
                editorIntent.putExtra("IMAGE_SAVE_PATH", MediaFileUtils.getSavePath(MediaSaveType.edit_pic, null));
                editorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(editorIntent, 37);
                activity.overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
            }
        });
    }

    /**
     * Returns the device's video path only when it is non-empty and the file exists on disk, and
     * null otherwise.
     */
    public static String getValidFilePath(CameraDevice device) {
        String path = device.getVideoPath();
        if (!TextUtils.isEmpty(path) && CaptureStorage.fileExists(path)) {
            return path;
        }

        return null;
    }
}
