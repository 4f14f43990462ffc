/*
 * Wraps a FileModel and forwards its callbacks to two optional receivers: a FileTransferListener
 * for network requests keyed by an int identifier, and a FileTransferCallback for local file lists
 * keyed by path. The constructor hands the inner callback to the FileModel, so whatever FileModel
 * reports passes through it, and results are dropped when the matching receiver is null.
 * sendRequest picks the response object to use: a FileListResponse for identifiers 4 to 8, null
 * for any other.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.model.FileModel;
import com.dornemex.eas.eclite.message.FileListResponse;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.List;

public class FileTransferViewModel {

    private FileModel fileModel;
    /**
     * May be null; request results and failures are then dropped.
     */
    private FileTransferListener listener;
    /**
     * May be null; path-based load results and failures are then dropped.
     */
    private FileTransferCallback fileCallback;

    /**
     * FileList is the type onFileResult receives; setListener takes the raw type, so it is not
     * checked.
     */
    public interface FileTransferListener<FileList> {
        void onFileResult(int identifier, FileList fileList);

        void onRequestFail(int identifier);
    }

    public interface FileTransferCallback {
        void onFilesLoaded(String path, List<KdFileInfo> fileList);

        void onLoadFail(String path);
    }

    public FileTransferViewModel() {
        fileModel = new FileModel();
        fileModel.setListener(callback);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor passes it to fileModel.
     */
    FileModel.FileListener callback = new FileModel.FileListener() {
        @Override
        public void onFileRequestSuccess(NetResponse response, int identifier) {
            if (listener != null) {
                // handleResult is only entered with a listener set, so it calls listener without a
                // null check.
                handleResult(response, identifier);
            }
        }

        @Override
        public void onFilesLoaded(List<KdFileInfo> fileList, String path) {
            if (fileCallback != null) {
                // FileModel passes (list, path), and the order is swapped to (path, list) for the
                // callback.
                fileCallback.onFilesLoaded(path, fileList);
            }
        }

        @Override
        public void onRequestFail(int identifier) {
            if (listener != null) {
                listener.onRequestFail(identifier);
            }
        }

        @Override
        public void onLoadFail(String path) {
            if (fileCallback != null) {
                fileCallback.onLoadFail(path);
            }
        }
    };

    /**
     * Identifiers outside 4 to 8 fall through the switch, so the listener hears neither a result
     * nor a failure for them.
     */
    private void handleResult(NetResponse response, int identifier) {
        // identifiers 4 to 8 carry a file list response
        switch (identifier) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (response.isOk()) {
                    // The cast relies on the response being the FileListResponse that sendRequest
                    // created for these identifiers.
                    listener.onFileResult(identifier, ((FileListResponse) response).fileList);
                } else {
                    listener.onRequestFail(identifier);
                }
                break;
        }
    }

    public void setCallback(FileTransferCallback callback) {
        fileCallback = callback;
    }

    public void setListener(FileTransferListener callback) {
        this.listener = callback;
    }

    public void sendRequest(NetRequest request, int identifier) {
        // Stays null for identifiers outside 4 to 8 and is passed on to fileModel as null.
        NetResponse response = null;

        switch (identifier) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                response = new FileListResponse();
                break;
        }

        fileModel.sendRequest(request, response, identifier);
    }

    public void cancelTransfer() {
        fileModel.cancelRequests();
    }

    public void sendFiles(List<KdFileInfo> fileList, String path) {
        fileModel.saveFiles(fileList, path);
    }

    /**
     * Outcomes that FileModel reports through the path-carrying FileListener methods reach
     * fileCallback, not listener.
     */
    public void loadFiles(String path, boolean refresh) {
        fileModel.loadFiles(path, refresh);
    }
}
