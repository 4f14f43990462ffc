/*
 * Downloads light-app files and uploads local files, reporting results to registered listeners as
 * typed events. Both operations call dispatch with positional arguments, and notifyClient casts
 * them back by position and sends each event only to listeners of the matching interface. Each
 * dispatch call and its notifyClient case must therefore agree on argument order and types. Events
 * are not tied to a request, so a listener receives the results of every operation on the same
 * instance and must filter by fileId itself.
 */
package com.melvenix.android.bizservice.service;

import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.bizservice.ClientDispatcher;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.config.AppConfig;
import com.galvonex.filemanager.api.core.FileDownType;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.request.lightapp.YzjLightAppDownloadRequest;
import com.galvonex.utils.PathUtils;

import java.util.List;

public class LightAppUploadAndDownloadService extends ClientDispatcher<ClientDispatcher.Listener, LightAppUploadAndDownloadService.UpdateType> {
    public enum UpdateType {
        UPLOAD_FILE_TO_SERVER_SUCCESS,              //上传文件成功
        UPLOAD_FILE_TO_SERVER_FAIL,                 // 上传文件失败
        DOWNLOAD_FILE_SUCCESS,                      //下载文件成功
        DOWNLOAD_FILE_FILE,                         //下载文件失败
        DOWNLOAD_FILE_PROCESS                       //下载文件进度
    }

    /**
     * Download callbacks carry the fileId so a listener can tell concurrent downloads apart.
     */
    public interface DownloadListener extends Listener {
        void onDownloadSuccess(String fileId, String filePath);

        void onDownloadFailed(String fileId);

        void onDownloadProgress(String fileId, int process);
    }

    public interface UploadListener extends Listener {
        void onUploadSuccess(String fileName, String fileId, String fileMd5);

        void onUploadFailed(String errorInfo);
    }

    /**
     * Adds nothing to UploadListener; it is a second name for the same callbacks.
     */
    public interface UploadCallback extends UploadListener {
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void notifyClient(Listener listener, UpdateType type, Object... objects) {
        switch (type) {
            case UPLOAD_FILE_TO_SERVER_SUCCESS: {
                if (listener instanceof UploadListener) {
                    ((UploadListener) listener).onUploadSuccess((String) objects[0], (String) objects[1], (String) objects[2]);
                }
                break;
            }
            case UPLOAD_FILE_TO_SERVER_FAIL: {
                if (listener instanceof UploadListener) {
                    ((UploadListener) listener).onUploadFailed("");
                }
                break;
            }
            case DOWNLOAD_FILE_SUCCESS: {
                if (listener instanceof DownloadListener) {
                    ((DownloadListener) listener).onDownloadSuccess((String) objects[0], (String) objects[1]);
                }
                break;
            }
            case DOWNLOAD_FILE_FILE: {
                if (listener instanceof DownloadListener) {
                    ((DownloadListener) listener).onDownloadFailed((String) objects[0]);
                }
                break;
            }
            case DOWNLOAD_FILE_PROCESS: {
                if (listener instanceof DownloadListener) {
                    ((DownloadListener) listener).onDownloadProgress((String) objects[0], (Integer) (objects[1]));
                }
                break;
            }
        }
    }

    public void downloadFile(String fileId, FileDownType downType, final String cacheKey) {
        // The download is sent to the upload host for the "temp" business type.
        String uploadUrl = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "temp");
        final KdFileInfo kdFileInfo = new KdFileInfo();
        kdFileInfo.setFileId(fileId);
        // Only the fileId is set on the KdFileInfo; the request resolves the file from it.
        final YzjLightAppDownloadRequest yzjLightAppDownloadRequest = new YzjLightAppDownloadRequest(uploadUrl, kdFileInfo, cacheKey, downType, new AbsDownloadFileRequest.DownloadCallback() {
            @Override
            public void onSuccess(final String finalPath) {
                // finalPath from the request is not used; the local path is rebuilt from the cache
                // directory for cacheKey and the file info.
                String cacheDir = "";
                String absolutePath = "";
                if (downType == FileDownType.audio) {
                    cacheDir = PathUtils.getWebViewAudioCacheDir(cacheKey);
                    absolutePath = PathUtils.resolveFileUrl(AppConfig.isMixed(), cacheDir, kdFileInfo);
                } else if (downType == FileDownType.video) {
                    cacheDir = PathUtils.getWebViewImageCacheDir(cacheKey);
                    absolutePath = PathUtils.resolveFileUrl(AppConfig.isMixed(), cacheDir, kdFileInfo);
                }
                // For types other than audio and video the path stays empty, and failure is sent.
                if (!TextUtils.isEmpty(absolutePath)) {

                    dispatch(UpdateType.DOWNLOAD_FILE_SUCCESS, fileId, absolutePath);
                } else {
                    dispatch(UpdateType.DOWNLOAD_FILE_FILE, fileId);
                }
            }

            @Override
            public void onFailure() {
                // Failures carry only the fileId, matching the DOWNLOAD_FILE_FILE case of
                // notifyClient.
                dispatch(UpdateType.DOWNLOAD_FILE_FILE, fileId);
            }

            @Override
            public void onProgress(int percent) {
                // percent is dispatched as the second positional argument, matching the
                // DOWNLOAD_FILE_PROCESS cast.
                dispatch(UpdateType.DOWNLOAD_FILE_PROCESS, fileId, percent);
            }
        });
        // Sent without waiting for a result; all outcomes arrive through the three callbacks
        // above.
        NetworkManager.getInstance().send(yzjLightAppDownloadRequest);
    }

    public void uploadFiles(List<String> filePaths, boolean openFile, String appId, String bizType) {
        uploadLocalFiles(filePaths, openFile, appId, bizType);
    }

    public void uploadLocalFiles(List<String> filePaths, boolean openFile, String appId, String bizType) {
        // The upload host is chosen by bizType and AppConfig.isMixed().
        String activityHost = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), bizType);
        final SendShareLocalFileRequest sendShareLocalFileRequest = new SendShareLocalFileRequest(null, activityHost);

        sendShareLocalFileRequest.setFilePaths(filePaths);
        // openFile, appId and bizType are set on the request only when true or non-empty, so
        // otherwise the request keeps its own defaults.
        if (openFile) {
            sendShareLocalFileRequest.setOpenFile(true);
        }

        if (!TextUtils.isEmpty(appId)) {
            sendShareLocalFileRequest.setApplicationId(appId);
        }
        if (!TextUtils.isEmpty(bizType)) {
            sendShareLocalFileRequest.setBizType(bizType);
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            // Written by run on the background task and read in onSuccess, which carries the
            // response between the two steps.
            Response<List<KdFileInfo>> response;

            @Override
            public void run(Object owner) throws AbsException {
                response = NetworkManager.getInstance().sendSync(sendShareLocalFileRequest);
            }

            @Override
            public void onSuccess(Object result) {
                // Even when several paths were uploaded, only the first returned KdFileInfo is
                // reported.
                List<KdFileInfo> kdFileInfos = response.getResult();
                if (response.isSuccess()) {
                    // A response that succeeds but has a null or empty file list still counts as a
                    // failure.
                    if (kdFileInfos != null && kdFileInfos.size() > 0) {

                        dispatch(UpdateType.UPLOAD_FILE_TO_SERVER_SUCCESS, kdFileInfos.get(0).getFileName(), kdFileInfos.get(0).getFileId(), kdFileInfos.get(0).getMd5());
                    } else {

                        dispatch(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
                    }
                } else {

                    dispatch(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
                }

            }

            @Override
            public void onError(Object result, AbsException exception) {
                // Exceptions thrown by sendSync in run end up here and become the same failure
                // event as a rejected response.
                dispatch(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
            }
        });
    }
}
