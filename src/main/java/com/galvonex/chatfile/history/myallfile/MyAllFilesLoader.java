/*
 * Sends a file-list request through a NetRequestController and hands the outcome to the registered
 * callback. A response that is ok is cast to MyFileListResponse and its fileList is passed on; a
 * non-ok response or a failed request becomes onLoadFailed. The listener is attached in the
 * constructor, so callers only set the callback and then call requestFileList. Replies that arrive
 * while no callback is set are dropped.
 */
package com.galvonex.chatfile.history.myallfile;

import com.melvenix.android.ui.model.NetRequestController;
import com.dornemex.eas.eclite.message.MyFileListResponse;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.eas.eclite.support.net.NetResponse;

public class MyAllFilesLoader {
    private MyAllFilesLoadCallback callback;
    private NetRequestController fileModel = new NetRequestController();

    public MyAllFilesLoader() {
        fileModel.setListener(modelListener);
    }

    private void handleResult(NetResponse msg) {
        if (msg.isOk()) {
            callback.onDataLoaded(((MyFileListResponse) msg).fileList);
        } else {
            callback.onLoadFailed();
        }
    }

    NetRequestController.RequestListener modelListener = new NetRequestController.RequestListener() {

        @Override
        public void onRequestSuccess(NetResponse msg, Integer id) {
            if (null != callback) {
                handleResult(msg);
            }
        }

        @Override
        public void onRequestFail(Integer id) {
            if (null != callback) {
                callback.onLoadFailed();
            }
        }

    };

    public void requestFileList(NetRequest request) {
        MyFileListResponse response = new MyFileListResponse();
        // Every request uses tag 101, and the listener ignores the id, so replies to overlapping
        // requests cannot be told apart.
        fileModel.sendRequest(request, response, 101);
    }

    public void setCallback(MyAllFilesLoadCallback callback) {
        this.callback = callback;
    }

    public void cancelRequests() {
        fileModel.cancelRequests();
    }

    public interface MyAllFilesLoadCallback<FileList> {
        void onLoadFailed();

        void onDataLoaded(FileList fileList);
    }
}
