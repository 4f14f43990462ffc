/*
 * Takes a screenshot of the web view, opens it in an image editor and returns the edited file's
 * name as localId. handle checks the params and, when getView is a View, passes prepareScreenshot
 * and cropImage to RxThreads.subscribeAsync, so the emitted FileTransferData reaches cropImage.
 * prepareScreenshot saves a PNG and pairs it with an output path, cropImage starts the editor with
 * request code 37, and onActivityResult hands that result to onImageResult. The raw screenshot
 * path in savedImagePath is shared, so both cleanupAndFail and respondWithFile delete it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.FileTransferData;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import org.apache.commons.io.FilenameUtils;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.filemanager.icon.WebViewUtil;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.RxThreads;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：截图（WebView）Operation
 */
public class WebViewScreenshotAdvancedOperation extends BaseAppOperation implements ActivityResultListener {
    /**
     * Path of the raw screenshot, set in prepareScreenshot and deleted after either success or
     * failure.
     */
    private String savedImagePath;

    WebViewScreenshotAdvancedOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    private void cropImage(FileTransferData data) throws Exception {
        if (data == null ||
                TextUtils.isEmpty(data.inputFilePath) ||
                TextUtils.isEmpty(data.outputFilePath)) {
            cleanupAndFail();
        } else {
            // The editor reads inputFilePath and writes to outputFilePath; 37 is the request code
            // that onActivityResult matches.
            CaptureHelper.startImageEditForResult(mActivity, data.inputFilePath,
                    data.outputFilePath, 1,
                    37);
        }
    }

    private void prepareScreenshot(io.reactivex.ObservableEmitter<FileTransferData> emitter) throws Exception {
        FileTransferData data = null;
        boolean getViewSuccess = getView() != null;
        if (getViewSuccess) {
            Bitmap bitmap = ImageUtils.captureView((View) getView());
            // The file is named by the current time in milliseconds plus ".png", inside the app's
            // web view image directory.
            String fileName = System.currentTimeMillis() + ".png";
            String savePath = PathUtils.getWebViewImageDir(getAppId()) + fileName;
            // The path is recorded before saving, so cleanup can remove a file even if the save
            // fails partway.
            savedImagePath = savePath;
            String outputPath = buildOutputPath();
            boolean saveSuccess = BitmapSaver.save(bitmap, savePath, Bitmap.CompressFormat.PNG, true);
            // Data is built only when the save reports success and the file is then found on disk.
            if (saveSuccess) {
                if (FileUtils2.exists(savePath)) {
                    data = new FileTransferData(savePath, outputPath);
                }
            }
        }
        // RxJava takes no null: a failure goes on as empty paths, which cropImage rejects.
        emitter.onNext(data != null ? data : new FileTransferData(null, null));
        emitter.onComplete();
    }

    private String buildOutputPath() {
        String outputDir = PathUtils.getWebViewImageDir(getAppId());
        // The edited image goes into the same directory as the screenshot, under a name from
        // MediaFileUtils with the WebViewUtil prefix.
        String outputName = WebViewUtil.withPrefix(MediaFileUtils.buildEditImageName(null));
        File outputFile = new File(outputDir, outputName);
        return outputFile.getAbsolutePath();
    }

    private void cleanupAndFail() {
        if (FileUtils2.exists(savedImagePath)) {
            FileUtils2.delete(savedImagePath);
        }
        // The failure is sent with an empty message.
        response.failSilently("");
    }

    private void onImageResult(int resultCode, Intent data) {
        String outputPath;
        File outputFile;
        boolean handledSuccess = false;

        if (resultCode == Activity.RESULT_OK) {
            // An OK result needs a non-empty path in IMAGE_URI and a non-empty IMAGE_SAVE_PATH.
            // The file returned is the one at the save path, not the one the URI names.
            Uri fileUri = data.getParcelableExtra("IMAGE_URI");
            if (null != fileUri
                    && !TextUtils.isEmpty(fileUri.getPath())
                    && data.hasExtra("IMAGE_SAVE_PATH")
                    && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                outputPath = data.getStringExtra("IMAGE_SAVE_PATH");
                outputFile = new File(outputPath);
                if (outputFile.exists()) {
                    handledSuccess = true;
                    respondWithFile(outputFile);
                }
            }
        }

        // Any other outcome, such as a cancel, a missing extra or a missing output file, deletes
        // the screenshot and fails.
        if (!handledSuccess) {
            cleanupAndFail();
        }
    }

    private void respondWithFile(File outputFile) {
        JSONObject result = new JSONObject();
        // localId is only the file name, so "/dir/edit_a.png" gives "edit_a.png".
        String localId = FilenameUtils.getName(outputFile.getAbsolutePath());
        try {
            result.put("localId", localId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The raw screenshot is deleted, and only the edited file is kept.
        if (FileUtils2.exists(savedImagePath)) {
            FileUtils2.delete(savedImagePath);
        }
        response.respond(result);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        super.handle(request, response);
        response.setPending(true);
        // With null params the pending response fails with js_bridge_2.
        if (request.getParams() == null) {
            response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // When getView is not a View, nothing is started and the pending response is not answered
        // here.
        if (getView() instanceof View) {
            RxThreads.subscribeAsync(this::prepareScreenshot, this::cropImage);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 37, the one cropImage passes, is handled, and the method returns false
        // either way.
        if (requestCode == 37) {
            onImageResult(resultCode, data);
        }

        return false;
    }
}
