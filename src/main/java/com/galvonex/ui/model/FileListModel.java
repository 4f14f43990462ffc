/*
 * Loads file lists, either by type or inside a folder, and asks the server to generate file
 * entries. Every outcome goes to the one FileListListener given at construction. Both load paths
 * build a KdFileListRequest with paging keys and share sendFileRequest. That method observes on
 * the Android main thread and turns a null or unsuccessful response into onFolderEmpty.
 * generateFiles uses a callback-style request instead of the observable one.
 */
package com.galvonex.ui.model;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.request.GenKdFileRequest;
import com.galvonex.request.KdFileListRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FileListModel {
    /**
     * This may be null, so each call site checks it before notifying.
     */
    private FileListListener listener;

    public FileListModel(FileListListener listener) {
        this.listener = listener;
    }

    /**
     * offset and size are sent under the keys "offset" and "limit". For example, type 2, offset 0
     * and size 20 send type=2, offset=0 and limit=20. The folder id passed on is "", so the
     * listener sees an empty id for type-only queries.
     */
    public void loadFilesByType(final int type, int offset, int size) {
        KdFileListRequest request = new KdFileListRequest(null);
        request.addKeyParam("type", String.valueOf(type));
        request.addKeyParam("offset", String.valueOf(offset));
        request.addKeyParam("limit", String.valueOf(size));
        sendFileRequest(request, "", type);
    }

    public void loadFolderFiles(final String folderId, final int type, int offset, int size) {
        // A blank folder id sends no request. onFolderEmpty is called at once, with that same
        // blank id.
        if (StringUtils2.isBlank(folderId)) {
            if (listener != null) {
                listener.onFolderEmpty(folderId, type);
            }
            return;
        }

        KdFileListRequest request = new KdFileListRequest(null);
        request.addKeyParam("pfolder_id", folderId);
        request.addKeyParam("offset", String.valueOf(offset));
        request.addKeyParam("limit", String.valueOf(size));
        request.addKeyParam("type", String.valueOf(type));
        sendFileRequest(request, folderId, type);
    }

    private void sendFileRequest(Request req, final String folderId, final int type) {
        // observeOn(AndroidSchedulers.mainThread()) makes the listener callbacks below run on the
        // Android main thread.
        NetworkManager.getInstance().toObservable(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        if (response != null && response.isSuccess()) {
                            if (listener != null) {
                                // The result is cast unchecked to List<KdFileInfo>. folderId and
                                // type are echoed back so the listener can match the response to
                                // its request.
                                listener.onFilesLoaded((List<KdFileInfo>) response.getResult(), folderId, type);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFolderEmpty(folderId, type);
                            }
                        }
                    }
                });
    }

    public void generateFiles(List<KdFileInfo> fileInfos) {

        // Null or empty input returns without sending a request and without any listener call.
        if (fileInfos == null || fileInfos.isEmpty())
            return;

        GenKdFileRequest req = new GenKdFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {
            @Override
            protected void onSuccess(List<KdFileInfo> fileInfoList) {
                if (listener != null) {
                    listener.onFilesGenerated(fileInfoList);
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                if (listener != null) {
                    listener.onGenerateFailed();
                }
            }
        });

        req.addFileInfos(fileInfos);
        NetworkManager.getInstance().enqueue(req);
    }

    public interface FileListListener {
        void onFilesLoaded(List<KdFileInfo> fileInfos, String folderId, int type);

        void onFolderEmpty(String folderId, int type);

        void onFilesGenerated(List<KdFileInfo> fileInfoList);

        void onGenerateFailed();
    }
}
