/*
 * Lets a web page pick one image from the camera or the gallery, and answers with that image's
 * bytes base64-encoded and labelled jpg. handle marks the response pending and shows a two-item
 * source dialog on the UI thread. The choice starts the camera or the gallery for a result, and
 * onActivityResult routes each request code to its handler. The file field carries the photo's
 * target file from launchCamera through the capture and crop handlers to uploadAvatar, so these
 * steps depend on running in that order on the same instance. uploadAvatar prepares the image on a
 * background task, and its callback encodes it and responds; cancellation and failures end with
 * failSilently("").
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 弹出图片选择框(相册/相机)，并选择图片返回
 * 参数：NA
 * 响应：
 * 响应数据：图片base64数据和文件扩展名
 *
 */
public class AvatarPicker extends BaseAppOperation implements ActivityResultListener {
    /**
     * Target file of the current camera shot or crop. launchCamera sets it, and on older Android
     * versions handleCaptureResult replaces it with the crop's output file.
     */
    private File file;

    public AvatarPicker(Activity activity, Object... args) {
        super(activity, args);
    }

    /**
     * Names the file from the current second plus a suffix from _0 to _99, for example
     * IMG_<date>_<time>_0.jpg, and returns the first name not already on disk. If all 100 exist,
     * the loop ends and the _99 candidate is returned anyway.
     */
    private File createImageFile() {
        Date d = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text in the date pattern, not a pattern letter.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String dir = PathUtils.getImageDir();
        File imgFile = null;
        for (int i = 0; i < 100; ++i) {
            String tail = "_" + i;
            String imgName = sdf.format(d);
            imgFile = new File(dir, imgName + tail + ".jpg");
            if (!imgFile.exists()) {
                break;
            }
        }
        return imgFile;
    }

    /**
     * Only the first selected file is used. A non-OK result, a missing extra, a null or empty
     * list, or an empty path all end with failSilently("").
     */
    private void handlePickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data.hasExtra("EXTRA_MEDIA_PICK_DATA")) {
            List<BMediaFile> files = (List<BMediaFile>) ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
            if (files != null && files.size() > 0) {
                String path = files.get(0).getPath();
                if (StringUtils2.isNotEmpty(path)) {
                    uploadAvatar(new File(path));
                    return;
                }
            }
        }
        response.failSilently("");
    }

    private void handleCropResult(int resultCode, Intent data) {
        // Crop output lands in the file field, which launchCamera or handleCaptureResult set
        // before the crop was started.
        if (resultCode == Activity.RESULT_OK && this.file != null) {
            uploadAvatar(this.file);
        } else {
            response.failSilently("");
        }
    }

    /**
     * Handles REQUEST_CAMERA, the flow without a crop step. Only RESULT_OK leads to an upload or a
     * failure; other result codes return from here without touching the response.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The new photo is passed to the media scanner before upload; refreshMediaStore
            // ignores a null file.
            refreshMediaStore(this.file);

            if (this.file != null) {
                uploadAvatar(this.file);
            } else {
                response.failSilently("");
            }
        }
    }

    /**
     * Handles REQUEST_CAMERA_CROP: after a successful shot it starts a crop under REQUEST_CROP,
     * whose result comes back through handleCropResult.
     */
    private void handleCaptureResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && this.file != null) {
            refreshMediaStore(this.file);

            Intent intent;
            // Above API level M, the crop reads the shot through a FileProvider content URI and is
            // given the same file as its output.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent = ImageCaptureUtil
                        .createCropIntent(mActivity.getApplicationContext(), file, FileProvider.getUriForFile(mActivity, "com.jgxxjs.yzj.fileprovider",
                                file), true);
            } else {
                // On M and below, the shot is renamed to a .tmp sibling and a fresh file is
                // created. The crop then reads the tmp file's URI and writes to the new file
                // field.
                File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                file.renameTo(tmpFile);
                file = createImageFile();

                intent = ImageCaptureUtil.createCropIntent(mActivity,
                        file, FileUriUtils.fromFile(tmpFile), true);
            }
            mActivity.startActivityForResult(intent, RequestCodes.REQUEST_CROP);
        } else {
            response.failSilently("");
        }
    }

    /**
     * requestCode chooses the camera flow. REQUEST_SELECT_PHOTO leads to REQUEST_CAMERA, which has
     * no crop; any other value, such as the REQUEST_SELECT_AVATAR passed by handle, leads to
     * REQUEST_CAMERA_CROP.
     */
    private void showSourceDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final String[] items = {ResourceUtils.getString(R.string.multexpression_item_camera),
                ResourceUtils.getString(R.string.contact_choose_picture)};

        builder.setTitle(ResourceUtils.getString(R.string.ext_173))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                launchCamera(requestCode == RequestCodes.REQUEST_SELECT_PHOTO ? RequestCodes.REQUEST_CAMERA :
                                        RequestCodes.REQUEST_CAMERA_CROP);
                                break;

                            case 1:
                                // The gallery allows one image of a single media type, and its
                                // result arrives under REQUEST_PICK_IMAGE.
                                GalleryBuilder.create(mActivity).setMaxCount(1).setSingleType(true).startForResult(RequestCodes.REQUEST_PICK_IMAGE);
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Dismissing the dialog without choosing an item fails the pending response silently.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                response.failSilently("");
            }
        });

        alertDialog.show();
    }

    private void launchCamera(int requestCode) {
        // A fresh, unused file is chosen before each shot, and the result handlers later read it
        // back from the field.
        file = createImageFile();
        ImageCaptureUtil.takePhoto(mActivity, requestCode, file);
    }

    private void refreshMediaStore(File file) {

        if (file == null) {
            return;
        }

        String path = file.getAbsolutePath();
        String mimeType = null;
        ImageUtils.scanFile(path, mimeType);
    }

    /**
     * run executes resolveImageUrl, which stores prepareImage's output for the file in the
     * callback's own imageUrl field. onSuccess then calls encodeAndRespond, which decodes the
     * bitmap from that field, converts it to bytes and base64, and responds with {"fileExt":
     * "jpg", "fileData": ...}. onFail fails silently.
     */
    private void uploadAvatar(final File file) {

        BackgroundTask.execute(null,
                new BackgroundTask.NetworkTaskCallback<String>() {

                    private String imageUrl;

                    @Override
                    public void onFail(String result, AbsException ex) {
                        response.failSilently("");
                    }

                    @Override
                    public void onSuccess(String result) {
                        encodeAndRespond(result);
                    }

                    @Override
                    public void run(String params) throws AbsException {
                        resolveImageUrl(params);
                    }

                    public void encodeAndRespond(String imageUrl) {
                        try {
                            BitmapFactory.Options options = null;
                            Bitmap bitmap = ImageUtils.decodeBitmap(this.imageUrl, options);
                            byte[] buffer = ImageUitls.bitmapToBytes(bitmap);
                            String base64Str = Base64Codec.encode(buffer);
                            JSONObject data = new JSONObject();
                            // The extension is reported as jpg whatever the source image's format
                            // was.
                            String ext = "jpg";
                            data.put("fileExt", ext);
                            data.put("fileData", base64Str);
                            response.respond(data);
                        } catch (Exception e) {
                            Logger.e("WebActivity",
                                    "toJumpFetchAvatar:" + e.getMessage());
                            response.failSilently("");
                        }
                    }

                    public void resolveImageUrl(String result) throws AbsException {
                        imageUrl = ImageUtils.prepareImage(file.getAbsolutePath(), getAppId());
                    }
                });
    }

    @Override
    public void handle(BridgeRequest br, JsResponse response) throws Exception {
        super.handle(br, response);
        // Pending is set because the answer comes later, from the dialog and from activity
        // results, not from this call.
        response.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSourceDialog(RequestCodes.REQUEST_SELECT_AVATAR);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REQUEST_CAMERA) {
            handleCameraResult(resultCode, data);
        } else if (requestCode == RequestCodes.REQUEST_CAMERA_CROP) {
            handleCaptureResult(resultCode, data);
        } else if (requestCode == RequestCodes.REQUEST_PICK_IMAGE) {
            handlePickResult(resultCode, data);
        } else if (requestCode == RequestCodes.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }

        return true;
    }

}
