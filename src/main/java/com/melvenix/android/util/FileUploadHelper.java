/*
 * Gets a server file id for a file through asynchronous requests queued on NetworkManager.
 * checkThirdPreview first asks the server, by MD5 and name, whether the file is already stored. If
 * it is not, downloadThirdFileToUpload uses a local copy or downloads one, then uploadLocalFile
 * sends it. Results arrive later in the request callbacks, not on return, and reach
 * UploadResultCallback only when it is non-null. No state is shared between calls.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.config.AppConfig;
import com.galvonex.log.Logger;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.FastUploadRequest;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.request.YzjDocumentDownloadRequest;

import java.util.ArrayList;
import java.util.List;

public class FileUploadHelper {

    private static final String TAG = "t";

    /**
     * fileInfo is non-null only on success. filePath is the local path that was uploaded, or null
     * when no upload was attempted. isFromThird is passed through unchanged.
     */
    public interface UploadResultCallback {
        void onUploadResultBack(boolean success, KdFileInfo fileInfo, String filePath, boolean isFromThird);
    }

    /**
     * fileId is non-null only when success is true.
     */
    public interface FastUploadCallback {
        void onQueryResultBack(boolean success, String fileId);
    }

    /**
     * 文件信息md5 检查文件是否已经存在服务器
     */
    public static void queryFastUpload(KdFileInfo fileInfo, FastUploadCallback callback) {
        // A network failure and an empty id in the reply both report (false, null), so the caller
        // cannot tell them apart.
        FastUploadRequest fastUploadRequest = new FastUploadRequest(new Response.ResponseCallback<String>() {
            @Override
            protected void onFail(NetworkException ne) {
                Logger.d(TAG, "queryFastUpload: fast upload connect exception.");
                if (callback != null) {
                    callback.onQueryResultBack(false, null);
                }
            }

            @Override
            protected void onSuccess(String fileId) {
                handleFastUploadResponse(fileId);
            }

            //处理文件是否已经存在服务器的响应
            private void handleFastUploadResponse(String fileId) {
                //文件已经存在服务器
                if (!TextUtils.isEmpty(fileId)) {
                    Logger.d(TAG, "queryFastUpload: fast upload success:" + fileId);
                    if (callback != null) {
                        callback.onQueryResultBack(true, fileId);
                    }
                } else {
                    Logger.d(TAG, "queryFastUpload :fast upload failed.");
                    if (callback != null) {
                        callback.onQueryResultBack(false, null);
                    }
                }
            }
        });
        // fileInfo is dereferenced here, so it must be non-null; the query is keyed by its MD5 and
        // file name.
        fastUploadRequest.setParams(fileInfo.getMd5(), fileInfo.getFileName());
        NetworkManager.getInstance().enqueue(fastUploadRequest);
    }

    /**
     * 检查第三方应用文件预览  如果文件已经存在服务器,则直接返回fileId,如果文件没有存在服务器
     * 则下载文件,上传文件.再返回fileId
     */
    public static void checkThirdPreview(KdFileInfo fileInfo, UploadResultCallback callback) {
        // Only a non-null file flagged isThirdDemonPreview goes on to the server query. Anything
        // else reports failure at once, with every argument null or false.
        if (fileInfo != null && fileInfo.isThirdDemonPreview()) {
            FastUploadCallback fastUploadCallback = (success, fileId) -> handleFastUploadResult(fileInfo, callback, success, fileId);
            //第三方预览的文件,检查是否已经存在服务器
            queryFastUpload(fileInfo, fastUploadCallback);
        } else {
            Logger.d(TAG, "checkDemonThirdPreview: current file not available.");
            if (callback != null) {
                callback.onUploadResultBack(false, null, null, false);
            }
        }
    }

    /**
     * 处理文件是否已经存在服务器的查询结果
     */
    private static void handleFastUploadResult(KdFileInfo fileInfo, UploadResultCallback callback, boolean success, String fileId) {
        // A failed or empty query is not reported to the caller; it starts the
        // download-then-upload path instead. On success the id is written into the caller's own
        // fileInfo, and that same object is handed back with a null path.
        if (!success || TextUtils.isEmpty(fileId)) {
            Logger.d(TAG, "checkDemonThirdPreview :queryFastUpload failed, need download third file first.");
            downloadThirdFileToUpload(fileInfo, callback);
        } else {
            //文件已经上传到服务器，文件ID有了
            Logger.d(TAG, "checkDemonThirdPreview: queryFastUpload success,fileId=" + fileId);
            fileInfo.setFileId(fileId);
            if (callback != null) {
                callback.onUploadResultBack(true, fileInfo, null, false);
            }
        }
    }

    /**
     * 上传本地文件服务器
     *
     * @param filePath      本地文件路径
     * @param isThirdDemon  是否第三方预览文件
     * @param hystriousHost 不含fileId的下载地址
     */
    public static void uploadLocalFile(final String filePath, final boolean isThirdDemon, final String hystriousHost, final UploadResultCallback callback, final boolean fromThird) {
        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        // The upload host is chosen with the "common" type and the current mixed flag.
        final String serverUrl = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "common");
        //获取普通文件的服务器请求参数
        final SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {
            @Override
            protected void onFail(NetworkException ne) {
                if (callback != null) {
                    Logger.d(TAG, "uploadFileServerToFetchFileId -> upload conn exception at local path:" + filePath);
                    callback.onUploadResultBack(false, null, filePath, fromThird);
                }
            }

            @Override
            protected void onSuccess(List<KdFileInfo> result) {
                handleUploadResponse(result);
            }

            //处理服务器对于:"上传普通文件"请求的响应
            private void handleUploadResponse(List<KdFileInfo> result) {
                if (result != null && !result.isEmpty()) {
                    // Only the first returned entry is used, and success needs a non-empty file
                    // id. The preview flag and the id-less download url from the arguments are
                    // copied onto that entry before the callback sees it.
                    KdFileInfo uploadFile = result.get(0);
                    if (!TextUtils.isEmpty(uploadFile.getFileId())) {
                        uploadFile.setThirdDemonPreview(isThirdDemon);
                        uploadFile.setNonFileIdDownloadUrl(hystriousHost);
                        if (callback != null) {
                            callback.onUploadResultBack(true, uploadFile, filePath, fromThird);
                        }
                        Logger.d(TAG, "uploadFileServerToFetchFileId -> upload success,fileId=" + uploadFile.getFileId());
                        return;
                    }
                }
                if (callback != null) {
                    Logger.d(TAG, "uploadFileServerToFetchFileId -> upload failed at local path:" + filePath);
                    callback.onUploadResultBack(false, null, filePath, fromThird);
                }
            }
        }, serverUrl);
        //即将上传的文件路径
        request.setFilePaths(paths);
        // The request is tagged with its own toString value.
        request.setTag(request.toString());
        request.setBizType("erp");
        //请求服务器,上传文件
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 第三方预览,下载第三方文件,再上传本地文件服务器
     */
    private static void downloadThirdFileToUpload(KdFileInfo fileInfo, UploadResultCallback callback) {
        //获取第三方文件本地路径
        String filePath = FileOpener.getExistingLocalPath(fileInfo);
        // With no local copy, the file is downloaded first from a host chosen by the file's biz
        // key.
        if (StringUtils2.isBlank(filePath)) {
            //本地没有文件,需要下载第三方文件
            String contextUrl = MixcloudManager.getInstance().getServerHost(com.melvenix.android.config.AppConfig.isMixed(), fileInfo.getBizKey());
            YzjDocumentDownloadRequest request = new YzjDocumentDownloadRequest(contextUrl, fileInfo, new AbsDownloadFileRequest.DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(String filePath) {
                    Logger.d(TAG, "downloadThirdFileToUpload: download success:::" + filePath);
                    DownloadCacheManager.finishDownload(fileInfo);
                    //存在第三方文件，上传服务器
                    String path = FileOpener.getExistingLocalPath(fileInfo);
                    if (!TextUtils.isEmpty(path)) {
                        // Uploads started from the download path always pass false for fromThird.
                        uploadLocalFile(path, fileInfo.isThirdDemonPreview(),
                                fileInfo.getNoFileIdDownloadUrl(), callback, false);
                    } else {
                        if (callback != null) {
                            Logger.d(TAG, "downloadThirdFileToUpload -> download failed.");
                            callback.onUploadResultBack(false, null, null, false);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        Logger.d(TAG, "downloadThirdFileToUpload -> onDownLoadFileFailed.");
                        callback.onUploadResultBack(false, null, null, false);
                    }
                }
            });
            // The cookie and the referer interception are set before enqueueing, so the download
            // request carries them.
            request.setCookie(fileInfo.getCookie());
            request.setInterceptDownloadReferer(fileInfo.getInterceptDownloadReferer());
            NetworkManager.getInstance().enqueue(request);
        } else {
            //本地文件存在，上传到服务器获取fileId
            uploadLocalFile(filePath, fileInfo.isThirdDemonPreview(), fileInfo.getNoFileIdDownloadUrl(), callback, false);
        }
    }
}
