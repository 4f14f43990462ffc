/*
 * Lets the user get a photo from the camera or the gallery, has it cropped, uploads the cropped
 * file and reports a URL to an ActivityResultView. showPicker opens a two-item dialog. Each step
 * starts the next with startActivityForResult, so the hosting Activity must forward its
 * onActivityResult here, where the request code picks the next step: a camera or gallery result
 * starts a crop, and the crop result starts the upload. The field file carries state across these
 * steps: it is the camera target, it is replaced by a fresh crop output file before a crop, and
 * its path is what gets uploaded. The upload runs as a background task, and the view receives the
 * server URL, or the local path when no URL comes back.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.iview.ActivityResultView;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.FileUrlRequest;
import com.dornemex.eas.eclite.message.openserver.FileUrlResponse;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.melvenix.android.config.AppConfig;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NavOrgManagePresenter implements ActivityResultViewModel {
    private Context context;
    private Activity activity;

    public NavOrgManagePresenter(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * These instance fields hold constant values, which is what lets them be used as case labels
     * in onActivityResult. They must stay distinct from one another.
     */
    public final int requestCamera = 0x0a;
    public final int requestPick = 0x0b;
    public final int requestUpload = 0x0c;

    private String photoPath;
    private Uri uri = null;
    /**
     * Current image file. It is package-visible and is replaced on each call to createImageFile.
     */
    File file;

    ActivityResultView view;
    @Override
    public void setView(ActivityResultView view) {
        this.view = view;
    }

    @Override
    public void showPicker() {
        showPickerDialog();
    }

    private void showPickerDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Item order matters: index 0 takes a photo and index 1 picks from the gallery, matching
        // the cases in onClick.
        final String[] items = {context.getString(R.string.contact_takepicture), context.getString(R.string.contact_choose_picture)};

        builder.setTitle(context.getString(R.string.contact_please_choose_operation))
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                Intent intent = ImageCaptureUtil.createPickImageIntent(context);
                                // When no pick intent can be built, nothing is started and no
                                // result will arrive.
                                if (intent != null) {
                                    activity.startActivityForResult(intent, requestPick);
                                }
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    private void takePhoto() {
        // file must be set before the camera starts, because handleCameraResult reads the photo
        // back from this same field.
        createImageFile();
        ImageCaptureUtil.takePhoto(activity, requestCamera, file);
    }

    public void createImageFile() {
        // One timestamp is taken per call, so all candidate names share it and differ only in the
        // numeric suffix.
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        String dirPath = PathUtils.getImageDir();
        File imageFile = null;
        // Tries suffixes 0 to 99 and stops at the first name not on disk: if IMG_<stamp>_0.jpg
        // exists, IMG_<stamp>_1.jpg is chosen. If all 100 exist, the loop ends on the _99 name and
        // that file is returned.
        for (int i = 0; i < 100; i++) {
            String imageName = dateFormat.format(now) + "_" + i;
            imageFile = new File(dirPath, imageName + ".jpg");
            if (!imageFile.exists()) {
                break;

            }
        }
        file = imageFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK ends the flow at that step, and the view is not notified.
        switch (requestCode) {
            case requestCamera:
                if (resultCode != Activity.RESULT_OK) break;
                handleCameraResult();
                break;
            case requestPick:
                if (data == null || resultCode != Activity.RESULT_OK) break;
                // A fresh file becomes the crop output, replacing any earlier file in the field,
                // and the picked content Uri is the crop source.
                createImageFile();
                uri = data.getData();
                Intent intent = ImageCaptureUtil.createCropIntent(activity.getApplicationContext(), file, uri, false);
                activity.startActivityForResult(intent, requestUpload);
                break;
            case requestUpload:
                if (resultCode != Activity.RESULT_OK) break;
                // The crop wrote into file, so its absolute path is what gets uploaded, and
                // photoPath keeps a copy of that path.
                if (file != null) {
                    photoPath = file.getAbsolutePath();
                    uploadLocalFile(photoPath);
                }
                break;
               default://无操作，默认情况
        }
    }

    private void handleCameraResult() {
        // The captured photo is reported to the media scanner before cropping.
        notifyMediaScanner(file);
        Intent intent = null;
        // On versions above M, the source is shared as a FileProvider content Uri and the crop
        // writes back into the same file. On older versions, the source is the file Uri of the
        // renamed copy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent = ImageCaptureUtil.createCropIntent(activity.getApplicationContext(), file,
                    FileProvider.getUriForFile(activity, "com.jgxxjs.yzj.fileprovider", file), true);
        } else {
            // move the captured photo aside so the crop result gets a fresh file
            File tempFile = new File(file.getAbsolutePath() + ".tmp");
            file.renameTo(tempFile);
            // After this call, file names the crop output, and the .tmp copy remains as the crop
            // source.
            createImageFile();
            intent = ImageCaptureUtil.createCropIntent(context, file, FileUriUtils.fromFile(tempFile), true);
        }
        activity.startActivityForResult(intent, requestUpload);
    }

    private void uploadLocalFile(final String filePath) {
        if (StringUtils2.isEmpty(filePath)) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            private Response<List<KdFileInfo>> response;
            // serverResponse starts as a new, unsent FileUrlResponse. If the upload fails or
            // throws, onResult judges the outcome from this object as it was created.
            private FileUrlResponse serverResponse =
                    new FileUrlResponse();

            @Override
            public void run(Object requestData) throws AbsException {
                if (StringUtils2.isEmpty(filePath)) {
                    return;
                }
                String mStrLocalFilePath = filePath;
                List<String> mStrLocalFilePaths = new ArrayList<>();
                if (!TextUtils.isEmpty(mStrLocalFilePath)) {
                    mStrLocalFilePaths.add(mStrLocalFilePath);
                }
                // The upload host comes from MixcloudManager for the "common" type, the same
                // business type that is set on the request below.
                String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "common");
                SendShareLocalFileRequest uploadFileRequest = new SendShareLocalFileRequest(null, host);
                uploadFileRequest.setFilePaths(mStrLocalFilePaths);
                uploadFileRequest.setBizType("common");
                try {
                    this.response = NetworkManager.getInstance().submitSync(uploadFileRequest);
                    final List<KdFileInfo> responseResults = response.getResult();
                    // nSuccessCount is the number of paths sent, one here. The file id is used
                    // only when the server returns exactly that many results. The first id is then
                    // exchanged for a URL by a synchronous FileUrlRequest, which fills
                    // serverResponse.
                    int nSuccessCount = mStrLocalFilePaths.size();
                    if (response.isSuccess() && responseResults != null && nSuccessCount == responseResults.size()) {
                        String fileKey = responseResults.get(0).getFileId();
                        FileUrlRequest request = new FileUrlRequest();
                        request.userId = UserPrefs.getWbUserId();
                        request.networkId = UserPrefs.getNetworkId();
                        request.fileId = fileKey;
                        NetRequestSender.send(request, serverResponse);
                    }

                } catch (Exception e) {
                    // Exceptions are only logged, so none leaves run, and the outcome is then read
                    // from serverResponse.
                    Logger.d("NavorgManagePresenter",e.getMessage());
                }
            }

            @Override
            public void onResult(Object data) {
                // If the lookup succeeds but fileUrl is empty, the local file path is sent
                // instead. filePath was checked to be non-empty, so the view always receives a
                // non-empty string on success.
                if (serverResponse.isSuccess()) {
                    //返回url
                    if (!StringUtils2.isEmpty(serverResponse.fileUrl)) {
                        view.onSuccess2(serverResponse.fileUrl);
                    } else {
                        view.onSuccess2(filePath);
                    }
                } else {
                    view.onFailure(serverResponse.getError());
                }
            }

            @Override
            public void onError(Object requestData, AbsException error) {
                view.onFailure(error.getMessage());
            }
        });
    }

    private void notifyMediaScanner(File imageFile) {
        // Skips a null file, for example when no image file has been created yet.
        if (imageFile == null) {
            return;
        }
        ImageUtils.scanMedia(imageFile.getAbsolutePath(), null);
    }

    @Override
    public void start() {

    }
}
