/*
 * Downloads a document and loads its details for preview, reporting everything to a
 * DownloadListener2. Callbacks from the download request become handler messages: 1 for success, 2
 * for failure, 3 for progress. They are replayed on the handler's thread, so the listener receives
 * them there. Detail loading either goes straight to the detail request, or, through
 * prepareAndLoad, first asks FileUploadHelper for a server file id to replace the local one.
 * Pause, resume and stop act on the latest download request and do nothing before startDownload.
 */
package com.dornemex.eas.eclite.ui.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.FileUploadHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.WebFilePreviewActivity;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.FileDetailRequest;
import com.galvonex.request.FileOperateRequest;
import com.galvonex.request.YzjDocumentDownloadRequest;

public class FileDownloader implements AbsDownloadFileRequest.DownloadCallback {

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * this object.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // These codes must match the what values set in onSuccess, onFailure and
                // onProgress.
                case 1:
                    view.hideLoading();
                    break;
                case 2:
                    view.onDownloadError();
                    break;
                case 3:
                    view.onProgress(msg.getData().getInt("PROCESS_KEY"));
                    break;
            }
        }
    };

    private DownloadListener2 view;

    private YzjDocumentDownloadRequest downloadRequest;

    public FileDownloader(DownloadListener2 view) {
        this.view = view;
    }

    @Override
    public void onFailure() {
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    public void openPreview(KdFileInfo kdFileInfo, Activity activity) {
        WebFilePreviewActivity.startPreview(activity, kdFileInfo);
    }

    public void loadDetail(PersonDetail personDetail, KdFileInfo fileInfo, Runnable run){
        // A missing file or file id still reports a null detail together with the runnable, so the
        // listener can go on.
        if (fileInfo == null || StringUtils2.isEmpty(fileInfo.getFileId())) {
            if (view != null) {
                view.onDetailLoaded(null, run);
            }
            return;
        }
        requestFileDetail(personDetail, fileInfo, run);
    }

    public void prepareAndLoad(PersonDetail personDetail, KdFileInfo fileInfo, Runnable run){
        FileUploadHelper.queryFastUpload(fileInfo, (isServerFileId, serverFileId) -> 
            resolveFileIdThenLoad(fileInfo, personDetail, run, isServerFileId, serverFileId)
        );
    }

    private void resolveFileIdThenLoad(KdFileInfo fileInfo, PersonDetail personDetail,
                                       Runnable run, boolean isServerFileId, String serverFileId) {
        // The id is replaced only when the lookup reports a non-empty server id. Otherwise the
        // file keeps its current id.
        if (isServerFileId && !TextUtils.isEmpty(serverFileId)) {
            fileInfo.setFileId(serverFileId);
        }
        loadDetail(personDetail, fileInfo, run);
    }

    public void sendFileOperation(int operType, KdFileInfo param) {
        FileOperateRequest request = new FileOperateRequest();
        // operType is passed as the last parameter. The request is queued with no callback, so its
        // result is not observed.
        request.addParameter(UserPrefs.getNetworkId(), UserPrefs.getWbUserId(), param.getGroupId(),
                param.getMsgId(), param.getFileId(), operType);
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    public void onSuccess(String result) {
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onProgress(int progress) {
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        Bundle bundle = new Bundle();
        // The int is stored boxed as a serializable. The handler reads it back with getInt because
        // the stored value is an Integer.
        bundle.putSerializable("PROCESS_KEY", progress);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    public void startDownload(KdFileInfo param) {
        view.showLoading();
        // The server host is chosen by the mixed-mode setting and the file's biz key.
        String url = MixcloudManager.getInstance().getServerHost(AppConfig.isMixed(), param.getBizKey());
        // Passing this as the callback sends the request's results back through onSuccess,
        // onFailure and onProgress. Keeping the request in a field lets pause, resume and stop
        // reach it.
        downloadRequest = new YzjDocumentDownloadRequest(url, param,this);
        downloadRequest.setCookie(param.getCookie());
        downloadRequest.setInterceptDownloadReferer(param.getInterceptDownloadReferer());
        NetworkManager.getInstance().enqueue(downloadRequest);
    }

    /**
     * 暂停下载
     */
    public void pauseDownLoad(){
        // Null until startDownload has run.
        if(downloadRequest != null){
            downloadRequest.pauseDownLoad();
        }
    }

    /**
     * 继续下载
     */
    public void resumeDownload(){
        if(downloadRequest != null){
            downloadRequest.resumeDownload();
        }
    }

    /**
     * 停止下载
     */
    public void stopDownload(){
        if(downloadRequest != null){
            downloadRequest.stopDownload();
        }
    }

    private void requestFileDetail(PersonDetail personDetail, KdFileInfo fileInfo, Runnable run) {
        FileDetailRequest request = new FileDetailRequest(new Response.ResponseCallback<FileDetail>() {
            @Override
            protected void onSuccess(FileDetail resp) {
                deliverDetail(resp);
            }

            protected void deliverDetail(FileDetail resp) {
                if (view != null) {
                    view.onDetailLoaded(resp, run);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                if (view != null) {
                    view.onDetailLoaded(null, run);
                }
            }
        }, personDetail != null && personDetail.isExtPerson());
        // The user id is the person's wbUserId when a person is given, otherwise the file's owner
        // id.
        request.addParameter(UserPrefs.getNetworkId(), personDetail != null ? personDetail.wbUserId : fileInfo.getOwnerId(), fileInfo.getGroupId(),
                fileInfo.getMsgId(), fileInfo.getFileId(), 0);
        NetworkManager.getInstance().enqueue(request);
    }

    public interface DownloadListener2 {
        void onProgress(int value);

        void showLoading();

        void hideLoading();

        void onDownloadError();

        void onDetailLoaded(FileDetail detail, Runnable run);
    }
}
