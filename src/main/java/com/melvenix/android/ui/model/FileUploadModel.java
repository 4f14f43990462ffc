/*
 * Uploads local files to the file server and reports to listeners either every returned name and
 * ID or an error message. uploadFile builds the request, and BackgroundTask runs it: run sends the
 * request synchronously, then onSuccess or onFailure turns the result into exactly one
 * notification. Listeners are held through StrongRefModel. dispatchEvent passes FileUploadListener
 * either two parallel lists or a message string.
 */
package com.melvenix.android.ui.model;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;

import java.util.ArrayList;
import java.util.List;

public class FileUploadModel extends StrongRefModel<FileUploadModel.FileUploadListener, FileUploadModel.UpdateType> {

    @Override
    protected void dispatchEvent(FileUploadListener listener, UpdateType message, Object... params) {
        switch (message) {
            case UPLOAD_FILE_TO_SERVER_SUCCESS:
                // The two lists are aligned by index: fileNames.get(i) and fileIds.get(i) describe
                // the same uploaded file.
                listener.onUploadSuccess((ArrayList<String>) params[0], (ArrayList<String>) params[1]);
                break;
            case UPLOAD_FILE_TO_SERVER_FAIL:
                listener.onUploadFail((String) params[0]);
                break;
            default:
                break;
        }
    }

    public void uploadFile(List<String> filePaths, boolean isOpenFile, String appId, String openId) {
        Context ctx = null;
        // openId chooses the upload host and, when it is not empty, also becomes the request's biz
        // type.
        String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), openId);
        final SendShareLocalFileRequest request = new SendShareLocalFileRequest(null, host);
        request.setFilePaths(filePaths);
        // Optional settings are applied only when given: the open-file flag only when true, and
        // the application ID and biz type only when non-empty. Otherwise the request keeps its own
        // defaults.
        if (isOpenFile) {
            request.setOpenFile(true);
        }
        if (!TextUtils.isEmpty(appId)) {
            request.setApplicationId(appId);
        }
        if (!TextUtils.isEmpty(openId)) {
            request.setBizType(openId);
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            private Response<List<KdFileInfo>> response;
            // The default message comes from resources. It is replaced by the server's error
            // message when the response carries one, and kept when the task itself fails.
            private String errorMsg = ResourceUtils.getString(R.string.ext_336);

            @Override
            public void run(Object arg) throws AbsException {
                response = NetworkManager.getInstance().sendSync(request);
            }

            @Override
            public void onSuccess(Object arg) {
                List<KdFileInfo> infos = response.getResult();
                if (response.isSuccess()) {
                    // A successful response that lists no files still counts as a failure, and is
                    // reported with the server's message if there is one.
                    if (infos == null || infos.size() <= 0) {
                        if (null != response) {
                            if (null != response.getError()) {
                                errorMsg = response.getError().getErrorMessage();
                            }
                        }
                        notifyListeners(FileUploadModel.UpdateType.UPLOAD_FILE_TO_SERVER_FAIL, errorMsg);
                    } else {
                        ArrayList<String> fileNames = new ArrayList<>();
                        ArrayList<String> fileIds = new ArrayList<>();
                        // The server's order is kept. For example, infos a.png/x and b.png/y give
                        // the lists [a.png, b.png] and [x, y].
                        for (KdFileInfo info : infos) {
                            fileNames.add(info.getFileName());
                            fileIds.add(info.getFileId());
                        }
                        notifyListeners(FileUploadModel.UpdateType.UPLOAD_FILE_TO_SERVER_SUCCESS, fileNames, fileIds);
                    }
                } else {
                    if ((null != response) && (null != response.getError())) {
                        errorMsg = response.getError().getErrorMessage();
                    }
                    notifyListeners(FileUploadModel.UpdateType.UPLOAD_FILE_TO_SERVER_FAIL, errorMsg);
                }
            }

            @Override
            public void onFailure(Object arg, AbsException absException) {
                // No response could be read here, so only the default message is sent.
                notifyListeners(FileUploadModel.UpdateType.UPLOAD_FILE_TO_SERVER_FAIL, errorMsg);
            }
        });
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }


    public interface FileUploadListener {
        void onUploadSuccess(List<String> fileNames, List<String> fileIds);

        void onUploadFail(String errorMsg);
    }

    public enum UpdateType {
        UPLOAD_FILE_TO_SERVER_SUCCESS,
        UPLOAD_FILE_TO_SERVER_FAIL
    }
}
