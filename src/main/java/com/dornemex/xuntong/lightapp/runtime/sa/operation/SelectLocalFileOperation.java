/*
 * Serves a web page's request for a local file or photo; a FileChooserHandler must be among the
 * constructor args. handle throws if no handler is found, marks the response pending and opens a
 * system content chooser on the UI thread. onActivityResult sends each request code to its own
 * handler. A picked file either goes back to the chooser as a web-view image path or first passes
 * through the photo filter. The camera, crop and album steps share the file field, which holds the
 * current output image. Image flows end in uploadAvatar, which answers with Base64 image data,
 * while most failures fail silently and, where a chooser exists, give it null.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtil;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.FileChooserHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.log.Logger;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 本地选取照片或拍照操作封装。
 */
public class SelectLocalFileOperation extends BaseAppOperation implements ActivityResultListener {

    /**
     * Set in handle from the constructor args; its isFileChooserEnabled flag decides whether an
     * image goes back through it or through the JS response.
     */
    private FileChooserHandler fileChooser;
    /**
     * The current output image: the crop destination set in the album and crop steps, then read
     * when the camera, crop or saved-image result arrives.
     */
    private File file;

    public SelectLocalFileOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    /**
     * Builds a name from the current second plus a suffix, IMG_<yyyyMMdd>_<HHmmss>_<i>.jpg, and
     * tries i from 0 to 99, keeping the first name not yet on disk. If all 100 exist, the _99
     * candidate is returned anyway.
     */
    public static File createImageFile() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String dir = PathUtils.getImageDir();
        File file = null;
        for (int i = 0; i < 100; i++) {
            file = new File(dir, format.format(date) + "_" + i + ".jpg");
            if (!file.exists()) {
                break;
            }
        }
        return file;
    }

    private boolean handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // An album pick is cropped into a fresh file, and file remembers that destination so
            // the requestCodeCrop result can upload it.
            File destfile = createImageFile();
            Uri inputUri = data.getData();
            Intent intent = ImageCaptureUtil.createCropIntent(mActivity, destfile, inputUri, false);
            file = destfile;
            mActivity.startActivityForResult(intent, RequestCodes.requestCodeCrop);
            // True is returned only after the next activity has been started; onActivityResult
            // passes this value up.
            return true;
        } else {
            response.failSilently("");
        }
        return false;
    }

    private boolean handleContentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            // Turns the returned content URI into a file path; an empty path is handled as a
            // failure below.
            final String filePath = ImageCaptureUtil.getFilePathFromUri(mActivity, uri);

            if (StringUtil.isNotEmpty(filePath)) {
                // Without an enabled chooser, the image goes to the photo filter, whose result
                // returns as requestCodePhotoFilter.
                if (fileChooser == null || !fileChooser.isFileChooserEnabled()) {
                    openPhotoFilter(mActivity, filePath);
                    return true;
                } else {
                    // 文件选择器启用时，通过其回调返回处理后的图片文件
                    BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
                        // Written by run on the background thread and read by handleSuccess on
                        // completion.
                        private String imageUrl;

                        @Override
                        public void handleError(String result, AbsException e) {
                            // On error the chooser is given null values.
                            fileChooser.onFileChooser(null, null);
                        }

                        @Override
                        public void handleSuccess(String result) {
                            if (this.imageUrl != null) {
                                File file = new File(this.imageUrl);
                                // The same file URI is passed both as the single value and as a
                                // one-element array.
                                fileChooser.onFileChooser(FileUriUtils.fromFile(file), new Uri[]{FileUriUtils.fromFile(file)});
                            }
                        }

                        @Override
                        public void run(String s) throws AbsException {
                            // Resolves the picked path into a web-view image path for this app's
                            // id.
                            this.imageUrl = ImageUtils.getWebViewImageUrl(filePath, getAppId());
                        }
                    });
                }
            } else {
                // An unresolvable path gives the chooser null and fails the response.
                if (fileChooser != null) {
                    fileChooser.onFileChooser(null, null);
                }
                response.failSilently("");
            }
        } else {
            response.failSilently("");
        }
        return false;
    }

    private void handleFilterResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // The filter returns its list under "sl", the key openPhotoFilter used. Only the first
            // image's thumb path is used, and a null or empty list sends nothing.
            List<ImageUrl> imageUrls = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
            if (imageUrls != null && imageUrls.size() > 0) {
                String path = imageUrls.get(0).getThumbUrl();
                File file = null;
                if (StringUtil.isNotEmpty(path)) {
                    file = new File(path);
                }
                if (file != null) {
                    uploadAvatar(file);
                } else {
                    // file is null here only when the thumb path was empty.
                    response.failSilently("");
                }
            }
        }
    }

    /**
     * Result of a crop: uploads file, the destination set before the crop was started.
     */
    private void handleSavedImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (file != null) {
                uploadAvatar(file);
            } else {
                response.failSilently("");
            }
        } else {
            response.failSilently("");
        }
    }

    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The gallery is refreshed before the null check; refreshGallery returns early on
            // null.
            refreshGallery(file);
            if (file != null) {
                // With an enabled chooser the shot goes back as a web-view path; otherwise it is
                // sent to the page as Base64 data.
                if (fileChooser != null && fileChooser.isFileChooserEnabled()) {
                    // 文件选择器启用时，通过其回调返回处理后的图片文件
                    BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
                        private String imageUrl;

                        @Override
                        public void handleError(String result, AbsException e) {
                            fileChooser.onFileChooser(null, null);
                        }

                        @Override
                        public void handleSuccess(String result) {
                            if (this.imageUrl != null) {
                                File file = new File(this.imageUrl);
                                fileChooser.onFileChooser(FileUriUtils.fromFile(file), new Uri[]{FileUriUtils.fromFile(file)});
                            }
                        }

                        @Override
                        public void run(String s) throws AbsException {
                            // Reads the file field when run executes, not a copy taken when the
                            // task was created.
                            this.imageUrl = ImageUtils.getWebViewImageUrl(file.getAbsolutePath(), getAppId());
                        }
                    });
                } else {
                    uploadAvatar(file);
                }
            } else {
                if (fileChooser != null) {
                    fileChooser.onFileChooser(null, null);
                }
                response.failSilently("");
            }
        } else {
            if (fileChooser != null) {
                fileChooser.onFileChooser(null, null);
            }
            response.failSilently("");
        }
    }

    private void startFileChooser(int requestCode) {
        // Asks for any MIME type, limited to openable content. If no activity can handle it, the
        // exception is swallowed and nothing is started.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void refreshGallery(final File file) {
        if (file == null) {
            return;
        }
        ImageUtils.refreshGallery(file.getAbsolutePath(), null);
    }

    /**
     * After a shot for cropping, starts a crop of file. Above API 23 (M) the crop reads the file
     * through a FileProvider URI and writes back to the same file. On older versions the shot is
     * renamed to <name>.tmp, a new name from createImageFile becomes the output, and the crop
     * reads the .tmp file.
     */
    private boolean handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (file != null) {
                refreshGallery(file);
                Intent intent;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // getUriForFile needs a FileProvider declared with this exact authority, or it
                    // throws.
                    Uri fileUri = FileProvider.getUriForFile(mActivity, "com.jgxxjs.yzj.fileprovider", file);
                    intent = ImageCaptureUtil.createCropIntent(mActivity.getApplicationContext(), file, fileUri, true);
                } else {
                    File preCropFile = new File(file.getAbsolutePath() + ".tmp");
                    file.renameTo(preCropFile);
                    file = createImageFile();
                    intent = ImageCaptureUtil.createCropIntent(mActivity, file, FileUriUtils.fromFile(preCropFile), true);
                }
                mActivity.startActivityForResult(intent, RequestCodes.requestCodeCrop);
                return true;
            } else {
                // A null file only notifies the chooser; a non-OK result skips everything and
                // returns false.
                if (fileChooser != null) {
                    fileChooser.onFileChooser(null, null);
                }
            }
        }
        return false;
    }

    private void openPhotoFilter(Activity activity, String filePath) {
        final ArrayList<ImageUrl> imageUrlArrayList = new ArrayList<ImageUrl>();
        // The rotation read from the file is stored with the entry so the filter screen receives
        // it along with the path.
        int rotateDegree = ImageUtils.readPictureDegree(filePath);
        ImageUrl imageUrl = new ImageUrl(filePath);
        imageUrl.setThumbUrl(filePath);
        imageUrl.setRotateDegree(rotateDegree);
        imageUrlArrayList.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(activity, PhotoFilterActivity.class);
        // "sl" is the key handleFilterResult reads back.
        intent.putExtra("sl", imageUrlArrayList);
        activity.startActivityForResult(intent, RequestCodes.requestCodePhotoFilter);
    }

    /**
     * Resolves the web-view path in the background, then decodes it and sends
     * {"fileExt":"jpg","fileData":<Base64>}. Any exception there is logged and fails silently.
     */
    private void uploadAvatar(final File file) {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            // Set in run on the background thread; handleSuccess decodes this path, not the
            // original file.
            private String imageUrl;

            @Override
            public void handleError(String result, AbsException e) {
                response.failSilently("");
            }

            @Override
            public void handleSuccess(String result) {
                String fileData;
                try {
                    final Bitmap bitmap = ImageUtils.decodeFile(imageUrl, (BitmapFactory.Options) null);
                    byte[] bytes = ImageUitls.bitmapToBytes(bitmap);
                    fileData = Base64Codec.encode(bytes);
                    JSONObject jsonObject = new JSONObject();
                    // fileExt is always "jpg", whatever the source file was.
                    jsonObject.put("fileExt", "jpg");
                    jsonObject.put("fileData", fileData);
                    response.respond(jsonObject);
                } catch (Exception e) {
                    Logger.e("WebActivity", "toJumpFetchAvatar:" + e.getMessage());
                    response.failSilently("");
                }
            }

            @Override
            public void run(String s) throws AbsException {
                imageUrl = ImageUtils.getWebViewImageUrl(file.getAbsolutePath(), getAppId());
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop, content and album handlers return their own result; every other path returns
        // false.
        if (requestCode == RequestCodes.requestCodeTakePhoto) {
            handleCameraResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCodeTakePhotoForCrop) {
            return handleCropResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCodePickImage || requestCode == RequestCodes.requestCodeFileChooser) {
            return handleContentResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCodePickImageForCrop) {
            return handleAlbumResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCodePhotoFilter) {
            handleFilterResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCodeCrop) {
            handleSavedImageResult(resultCode, data);
        }
        return false;
    }

    @Override
    public void handle(BridgeRequest bridgeRequest, final JsResponse jsResponse) throws Exception {
        super.handle(bridgeRequest, jsResponse);

        // Looks through the constructor args for a FileChooserHandler instance.
        fileChooser = (FileChooserHandler) findArg(FileChooserHandler.class);
        if (fileChooser == null) {
            // Fully qualified so it names the bridge's own exception type rather than
            // java.lang.IllegalArgumentException.
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(
                    ResourceUtils.getString(R.string.not_support_use_by_iwebchromeclientfilechooser));
        }
        final JSONObject json = bridgeRequest.getParams();
        final String type = json != null ? json.optString("type", "all") : "all";

        jsResponse.setPending(true);
        // Only the generic file chooser is opened here; its result comes back as
        // requestCodeFileChooser and goes to handleContentResult.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                startFileChooser(RequestCodes.requestCodeFileChooser);
            }
        });
    }
}
