/*
 * Serves a light app's request to pick an image from the camera or the gallery and answers with
 * the local file names of the images. handle reads the request options into fields and opens a
 * chooser dialog, the camera or the gallery on the UI thread. onActivityResult then routes each
 * request code to a handler. The handler either starts the image editor, whose result arrives
 * later as REQUEST_IMAGE_CROP, or copies the picked files into the app's web view image directory
 * on a background task. The response stays pending until one of these handlers answers or fails
 * it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.WatermarkInfo;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.FileUtils;
import com.galvonex.common.util.DateUtils;
import com.galvonex.filemanager.icon.WebViewUtil;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用使用的选择照片操作。
 */
public class ChooseImageOperation2 extends BaseAppOperation implements ActivityResultListener {
    /**
     * Request codes from the shared RequestCodes slots, each offset by 100. onActivityResult tells
     * the callbacks apart by these values, so every one must stay distinct. The multi-select
     * gallery uses requestCodeSlot31 directly instead.
     */
    private static final int REQUEST_CHOOSE_ALL = RequestCodes.requestCodeSlot16 + 100;
    private static final int REQUEST_CAMERA = RequestCodes.requestCodeSlot10 + 100;
    private static final int REQUEST_CAMERA_CROP = RequestCodes.requestCodeSlot11 + 100;
    private static final int REQUEST_PHOTO_PICK = RequestCodes.requestCodeSlot4 + 100;
    private static final int REQUEST_PHOTO_PICK_MULTI = RequestCodes.requestCodeSlot9 + 100;
    private static final int REQUEST_THUMB = RequestCodes.requestCodeSlot12 + 100;

    private static final int REQUEST_IMAGE_CROP = RequestCodes.requestCodeSlot5 + 100;

    /**
     * Set from the request's needCut flag. It decides which request codes are launched, and so
     * whether the picked image goes through the editor before the answer.
     */
    private boolean needCut = false;
    /**
     * Multi-select mode for the gallery, with up to maxSelectCount images; the default is 9 when
     * the request does not say.
     */
    private boolean isMulti = false;
    private int maxSelectCount = 9;
    /**
     * Target file of the last openCamera call. The camera result handlers read it later, so it
     * must be set before the camera returns.
     */
    private File file;
    /**
     * Built only when the request carries a watermark object. While it is non-null, the gallery's
     * own capture button is disabled.
     */
    private WatermarkInfo watermark;
    /**
     * Passed to the multi-select gallery opened from handle so it can offer the original image;
     * the dialog path does not pass it.
     */
    private boolean showOrigin = true;

    ChooseImageOperation2(Activity mActivity, Object... args) {
        super(mActivity, args);
    }

    /**
     * Formats the server time from NetworkConfig, not the device clock, at minute precision. It
     * then appends the system zone offset in full-width parentheses.
     */
    private String buildWatermarkTime() {
        Date d = new Date(NetworkConfig.getInstance().getServerTime());
        String t = DateUtil.formatDateWith(d, DateUtil.MINUTE_FORMAT);
        String zone = "（" + DateUtils.getSystemZoneOffset() + "）";
        return t + zone;
    }

    /**
     * Returns the full path of a new file rather than of a directory. The file lies in the app's
     * web view image directory, and its name is built by MediaFileUtils with the web view prefix.
     * The image editor saves its output there.
     */
    private String getSaveDirPath() {
        String dirPath = PathUtils.getWebViewImageDir(getAppId());
        String editImageName = MediaFileUtils.buildEditImageName(null);
        String fileName = WebViewUtil.withPrefix(editImageName);
        File editFile = new File(dirPath, fileName);
        return editFile.getAbsolutePath();
    }

    /**
     * 处理cropPic回调
     */
    private void handleCropResult(int resultCode, Intent data) {
        // Answers only when the editor returned OK, a non-empty IMAGE_URI, a non-empty
        // IMAGE_SAVE_PATH, and a saved file that exists. Every other case falls through to a
        // silent failure.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra("IMAGE_URI");
            if (uri != null && !TextUtils.isEmpty(uri.getPath()) &&
                    data.hasExtra("IMAGE_SAVE_PATH") && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                String editImagePath = data.getStringExtra("IMAGE_SAVE_PATH");
                File photoFile = new File(editImagePath);
                if (photoFile.exists()) {
                    // Only the file name is sent back as localId, not its full path.
                    callbackWithFile(photoFile);
                    return;
                }
            }
        }
        response.failSilently("");
    }

    /**
     * Handles the multi-select gallery result. It collects the picked paths, copies each one into
     * the app directory in the background, and answers with the list of copied names.
     */
    private void handlePickMultiResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final List<String> selectedPhotos = new ArrayList<>();
            // When the user did not ask for the original, each file is first swapped for its
            // cache-directory version from WebViewUtil.getCachePath before copying.
            final boolean openOrigin = data.getBooleanExtra("EXTRA_OPEN_ORIGIN", false);
            List<BMediaFile> bMediaFiles = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            if (!ResourceUtils.isEmpty(bMediaFiles)) {
                for (BMediaFile bMediaFile : bMediaFiles) {
                    selectedPhotos.add(bMediaFile.getPath());
                }
            }
            //将选择的文件列表复制到应用的webview目录
            BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {

                // Filled by copyFilesToAppDir on the worker thread and read by notifyLocalIds in
                // onSuccess, so the two callbacks share these fields.
                private List<String> copiedFileNames = new ArrayList<>();

                // Keeps only the message of the last copy that failed. String.valueOf turns a null
                // message into the text "null", so any failure makes this non-null.
                private String copyError;

                @Override
                public void run(String s) throws AbsException {
                    copyFilesToAppDir(s);
                }

                @Override
                public void onFailure(String s, AbsException e) {
                    response.failSilently(e.getMessage());
                }

                @Override
                public void onSuccess(String aVoid) {
                    notifyLocalIds(aVoid);
                }

                /**
                 * 复制文件到轻应用存储目录
                 * @throws AbsException
                 */
                public void copyFilesToAppDir(String result) throws AbsException {

                    // A failed copy does not stop the loop; the remaining files are still copied.
                    for (String filePath : selectedPhotos) {

                        String cacheDir = PathUtils.getWebViewImageCacheDir(getAppId());
                        String webViewDir = PathUtils.getWebViewImageDir(getAppId());
                        if (!openOrigin) {
                            filePath = WebViewUtil.getCachePath(filePath, cacheDir);
                        }
                        File selectedFile = new File(filePath);
                        // The target name is the source file name with the web view prefix. A
                        // second file with the same name overwrites the first in the target
                        // directory.
                        String selectedFileName = WebViewUtil.withPrefix(FilenameUtils.getName(filePath));
                        //待复制过去的目标文件
                        File copyFile = new File(webViewDir, selectedFileName);
                        try {
                            FileUtils.copyFile(selectedFile, copyFile);
                            copiedFileNames.add(selectedFileName);
                        } catch (Exception e) {
                            copyError = String.valueOf(e.getMessage());
                        }
                    }

                }


                // If any copy failed, the whole request fails, even when some files were copied.
                // Otherwise the answer is {"localIds": [names...]}, which is an empty array when
                // nothing was picked.
                public void notifyLocalIds(String result) {
                    if (copyError != null) {
                        response.failSilently(copyError);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for (String s : copiedFileNames) {
                            jsonArray.put(s);
                        }
                        jsonObject.put("localIds", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    response.respond(jsonObject);
                }
            });

        } else {
            // A cancelled or failed gallery answers with an empty error.
            response.failSilently("");
        }
    }

    /**
     * Returns at once for a null file. With useWatermark false, it calls
     * WebViewUtil.getCachePathWith with a null watermark, and the returned path is not used.
     */
    private void applyWatermark(File originFile, boolean useWatermark) {
        if (originFile == null) {
            return;
        }
        WebViewUtil.getCachePathWith(originFile.getAbsolutePath(), null, useWatermark ? watermark : null);
    }

    /**
     * Single-pick result on the editing path. An existing picked file is opened in the image
     * editor, and the final answer comes later from handleCropResult. It returns true whenever the
     * result was OK, even if no file was found; in that case nothing is sent.
     */
    private boolean handlePickPhotoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            File photoFile = null;
            List<BMediaFile> bMediaFiles = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            if (!ResourceUtils.isEmpty(bMediaFiles)) {
                photoFile = new File(bMediaFiles.get(0).getPath());
            }
            if (photoFile != null && photoFile.exists()) {
                //启动编辑
                CaptureHelper.startImageEdit(mActivity, photoFile.getAbsolutePath(), getSaveDirPath(), REQUEST_IMAGE_CROP);
            }
            return true;
        } else {
            response.failSilently("");
        }
        return false;
    }

    /**
     * Single-pick result without editing. The first picked path is copied to the app directory
     * through its cache version, and {"localId": name} is returned. It always returns false, and
     * it sends nothing when the OK result holds no path.
     */
    private boolean handlePickMultiPhotoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String picSelected = null;
            List<BMediaFile> bMediaFiles = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            if (!ResourceUtils.isEmpty(bMediaFiles)) {
                picSelected = bMediaFiles.get(0).getPath();
            }
            if (StringUtils2.isNotBlank(picSelected)) {
                final String sourcePath = picSelected;
                //将选择的文件列表复制到应用的webview目录
                BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {

                    // Null after a failed copy, so notifyLocalId then sends nothing; the failure
                    // was already reported in the catch.
                    private String localFileName;


                    @Override
                    public void run(String s) throws AbsException {
                        copyFileToAppDir(s);
                    }

                    @Override
                    public void onFailure(String s, AbsException e) {
                        response.failSilently(e.getMessage());
                    }

                    @Override
                    public void onSuccess(String aVoid) {
                        notifyLocalId(aVoid);
                    }

                    public void copyFileToAppDir(String result) throws AbsException {
                        String cacheDir = PathUtils.getWebViewImageCacheDir(getAppId());
                        String webViewDir = PathUtils.getWebViewImageDir(getAppId());
                        String filePath = WebViewUtil.getCachePath(sourcePath, cacheDir);
                        //原文件
                        File selectedFile = new File(filePath);
                        // Unlike the multi-select copy, this keeps the cache file's name without
                        // the web view prefix.
                        String selectedFileName = FilenameUtils.getName(filePath);
                        localFileName = selectedFileName;
                        //待复制过去的目标文件
                        File copyFile = new File(webViewDir, selectedFileName);
                        try {
                            FileUtils.copyFile(selectedFile, copyFile);
                        } catch (Exception e) {
                            localFileName = null;
                            response.failSilently(e.getMessage());
                        }
                    }


                    public void notifyLocalId(String result) {

                        if (localFileName != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("localId", localFileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response.respond(jsonObject);
                        }
                    }
                });
            }
        } else {
            response.failSilently("");
        }
        return false;
    }



    /**
     * Answers with the thumbnail path of the first ImageUrl in the "sl" extra. It sends nothing
     * when the result is not OK or the list is empty.
     */
    private void handleThumbResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<ImageUrl> imgList = ResourceUtils.cast(data
                    .getSerializableExtra("sl"));
            if (imgList != null && imgList.size() > 0) {
                ImageUrl url = imgList.get(0);
                String thumbPath = url.getThumbUrl();
                File selectFile = null;
                if (StringUtils2.isNotBlank(thumbPath)) {
                    selectFile = new File(thumbPath);
                }
                if (selectFile != null) {
                    callbackWithFile(selectFile);
                } else {
                    response.failSilently("");
                }
            }
        }
    }


    /**
     * 弹出选择照片窗口
     *
     * @param mode 窗口模式
     */
    private void showChooseDialog(final int mode) {
        // The dialog's mode argument chooses the launch codes. With REQUEST_CHOOSE_ALL, the camera
        // uses REQUEST_CAMERA_CROP and the gallery uses REQUEST_PHOTO_PICK_MULTI, both of which
        // copy directly. Any other mode, such as 0 when needCut is set, leads both choices into
        // the editor.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Dismissing the dialog without a choice fails the pending request with the js_bridge_1
        // text. Otherwise the request would never be answered.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                response.failSilently(ResourceUtils.getString2(R.string.js_bridge_1));
            }
        });
        String[] items = new String[]{
                ResourceUtils.getString2(R.string.multexpression_item_camera),
                ResourceUtils.getString2(R.string.contact_choose_picture),};
        builder.setTitle(ResourceUtils.getString2(R.string.ext_173)).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Item 0 is the camera and item 1 is the gallery, in the order of the
                            // items array above.
                            case 0:
                                //拍照
                                openCamera(mode == REQUEST_CHOOSE_ALL ? REQUEST_CAMERA_CROP : REQUEST_CAMERA);
                                break;
                            case 1:
                                //相册
                                if (isMulti) {
                                    // Multi-select always uses requestCodeSlot31 and never the
                                    // editor, whatever the mode.
                                    GalleryBuilder selectConfig = GalleryBuilder.create(mActivity)
                                            .setMaxCount(maxSelectCount)
                                            .setEnableCapture(watermark == null)
                                            .setFromJs(true);
                                    selectConfig.startForResult(RequestCodes.requestCodeSlot31);
                                } else {
                                    GalleryBuilder selectConfig = GalleryBuilder.create(mActivity)
                                            .setSingleType(true)
                                            .setEnableCapture(watermark == null)
                                            .setFromJs(true);
                                    selectConfig.startForResult(mode == REQUEST_CHOOSE_ALL ? REQUEST_PHOTO_PICK_MULTI : REQUEST_PHOTO_PICK);
                                }
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Creates a new, not yet existing file name first and stores it in the file field, so the
     * result handler knows where the photo was written.
     */
    private void openCamera(int action) {
        file = createImageFile();
        ImageCaptureUtil.takePhoto(mActivity, action, file);
    }

    /**
     * Camera result without editing, reached through REQUEST_CAMERA_CROP. It copies the photo's
     * cache version, built with the watermark when one was requested, into the app directory. It
     * then answers with {"localId": name}.
     */
    private void handleCameraResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            applyWatermark(file, false);
            //返回拍照照片信息
            if (file != null) {
                BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {

                    private String localFileName;

                    @Override
                    public void run(String s) throws AbsException {
                        copyFileToAppDir(s);
                    }

                    @Override
                    public void onFailure(String s, AbsException e) {
                        response.failSilently(e.getMessage());
                    }

                    @Override
                    public void onSuccess(String aVoid) {
                        notifyLocalId(aVoid);
                    }

                    public void copyFileToAppDir(String result) throws AbsException {
                        String cacheDir = PathUtils.getWebViewImageCacheDir(getAppId());
                        String webViewDir = PathUtils.getWebViewImageDir(getAppId());
                        // getCachePathFor receives the watermark field, which may be null. The
                        // copied file's name is taken from the returned path, not from the
                        // original photo.
                        String filePath = WebViewUtil.getCachePathFor(file.getAbsolutePath(), cacheDir, watermark);
                        //原文件
                        File selectedFile = new File(filePath);
                        String selectedFileName = FilenameUtils.getName(filePath);
                        localFileName = selectedFileName;
                        //待复制过去的目标文件
                        File copyFile = new File(webViewDir, selectedFileName);
                        try {
                            FileUtils.copyFile(selectedFile, copyFile);
                        } catch (Exception e) {
                            localFileName = null;
                            response.failSilently(e.getMessage());
                        }
                    }


                    public void notifyLocalId(String result) {

                        if (localFileName != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("localId", localFileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response.respond(jsonObject);
                        }
                    }
                });
            } else {
                // A null file means no camera target was recorded, so there is nothing to return.
                response.failSilently("");
            }
        } else {
            response.failSilently("");
        }
    }

    /**
     * Camera result on the editing path, reached through REQUEST_CAMERA. It calls applyWatermark
     * with the watermark and then opens the photo in the editor, whose output comes back as
     * REQUEST_IMAGE_CROP. It returns true only when the editor was started; a cancelled camera
     * returns false without answering.
     */
    private boolean handleCameraCropResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (file != null) {
                applyWatermark(file, true);
                //启动剪切
                CaptureHelper.startImageEdit(mActivity, file.getAbsolutePath(), getSaveDirPath(), REQUEST_IMAGE_CROP);
                return true;
            }
        }
        return false;
    }

    /**
     * The answer holds only the file's name, for example "a.jpg" for the path ".../dir/a.jpg".
     */
    private void callbackWithFile(File file) {
        JSONObject jsonObject = new JSONObject();
        String fileName = FilenameUtils.getName(file.getAbsolutePath());
        try {
            jsonObject.put("localId", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.respond(jsonObject);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The response is marked pending because the answer comes later from an activity result or
        // a background copy.
        super.handle(request, response);

        //需要等待回调处理
        this.response.setPending(true);

        //解析js请求所带的参数
        JSONObject params = request.getParams();

        // Without params, the type stays "all", and the option fields keep whatever values they
        // already hold.
        String type = "all";
        if (params != null) {
            type = params.optString("type", "all");
            needCut = params.optBoolean("needCut", false);
            isMulti = params.optBoolean("isMulti", false);
            maxSelectCount = params.optInt("maxSelectCount", 9);
            showOrigin = params.optBoolean("showOrigin", true);
            // When watermark data is present, an empty time is filled with the server time from
            // buildWatermarkTime. An empty user name is filled with the current user's name from
            // Me.
            JSONObject waterMarkData = params.optJSONObject("watermark");
            if (waterMarkData != null) {
                //表示要加水印
                watermark = new WatermarkInfo();
                watermark.setAddress(waterMarkData.optString("address"));
                String time = waterMarkData.optString("time");
                String userName = waterMarkData.optString("userName");
                if (TextUtils.isEmpty(time)) {
                    time = buildWatermarkTime();
                }
                if (TextUtils.isEmpty(userName)) {
                    userName = Me.get().name;
                }
                watermark.setTime(time);
                watermark.setUserName(userName);
            }
        }
        response.setPending(true);

        final String pickType = type;
        // Dialogs and activity launches run on the UI thread. An unknown type falls back to the
        // same dialog as "all".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With needCut, "all" passes mode 0 and "camera" uses REQUEST_CAMERA, so both end
                // in the editor. Without needCut, they use REQUEST_CHOOSE_ALL and
                // REQUEST_CAMERA_CROP and return the photo directly.
                if ("all".equalsIgnoreCase(pickType)) {
                    showChooseDialog(needCut ? 0 : REQUEST_CHOOSE_ALL);
                } else if ("camera".equalsIgnoreCase(pickType)) {
                    //拍照
                    openCamera(needCut ? REQUEST_CAMERA : REQUEST_CAMERA_CROP);
                } else if ("photo".equalsIgnoreCase(pickType)) {
                    //相册
                    if (isMulti) {
                        GalleryBuilder selectConfig = GalleryBuilder.create(mActivity)
                                .setMaxCount(maxSelectCount)
                                .setEnableCapture(watermark == null)
                                .setShowOrigin(showOrigin)
                                .setFromJs(true);
                        selectConfig.startForResult(RequestCodes.requestCodeSlot31);
                    } else {
                        GalleryBuilder selectConfig = GalleryBuilder.create(mActivity)
                                .setSingleType(true)
                                .setEnableCapture(watermark == null)
                                .setShowMode(0)
                                .setFromJs(true);
                        // needCut selects REQUEST_PHOTO_PICK, which edits the image. Otherwise
                        // REQUEST_PHOTO_PICK_MULTI copies the single pick directly.
                        selectConfig.startForResult(needCut ? REQUEST_PHOTO_PICK : REQUEST_PHOTO_PICK_MULTI);
                    }
                } else {
                    showChooseDialog(needCut ? 0 : REQUEST_CHOOSE_ALL);
                }
            }
        });
    }

    /**
     * Builds a name such as IMG_yyyyMMdd_HHmmss_0.jpg in the app's web view image directory. It
     * raises the trailing counter until it finds a name that does not exist yet.
     */
    public File createImageFile() {
        String fileExt = ".jpg";
        File image_new_file = null;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());

        String imgPath = PathUtils.getWebViewImageDir(getAppId());

        // Tries counters 0 to 99. If all hundred names exist, the loop ends and the _99 file is
        // returned even though it exists.
        for (int i = 0; i < 100; i++) {
            String sufName = "_" + i + fileExt;
            image_new_file = new File(imgPath, sdf.format(date) + sufName);
            if (!image_new_file.exists()) {
                break;
            }
        }
        return image_new_file;
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // The return value is true only when a handler started the image editor; every other
        // branch returns false.
        if (requestCode == REQUEST_CAMERA_CROP) {
            handleCameraResult(resultCode);
        } else if (requestCode == REQUEST_CAMERA) {
            return handleCameraCropResult(resultCode);
        } else if (requestCode == REQUEST_PHOTO_PICK_MULTI) {
            return handlePickMultiPhotoResult(resultCode, data);
        } else if (requestCode == REQUEST_PHOTO_PICK) {
            return handlePickPhotoResult(resultCode, data);
        } else if (requestCode == REQUEST_THUMB) {
            handleThumbResult(resultCode, data);
        } else if (requestCode == REQUEST_IMAGE_CROP) {
            handleCropResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCodeSlot31) {
            //多选图片回调
            handlePickMultiResult(resultCode, data);
        } else {
            return false;
        }
        return false;
    }
}
