/*
 * Carries out the FileMoveContract presenter calls as background network tasks and reports each
 * outcome to the view. Each task sends its request with NetRequestSender into a response object it
 * holds, and its onSuccess reads that same object. loadFolders keeps only folder entries,
 * moveFiles encodes the file and message ids as JSON before sending, and createFolder reports a
 * successful creation or a task failure.
 */
package com.galvonex.ui.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.FileMoveRequest;
import com.dornemex.eas.eclite.message.FileCreateResponse;
import com.dornemex.eas.eclite.message.FileListResponse;
import com.dornemex.eas.eclite.message.FileListResponse2;
import com.dornemex.eas.eclite.message.GroupFileListRequest2;
import com.dornemex.eas.eclite.message.GroupFolderAddRequest;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class FileOperationPresenter implements FileMoveContract.Presenter {

    private final FileMoveContract.View view;

    public FileOperationPresenter(FileMoveContract.View view2) {
        this.view = view2;
    }

    /**
     * No setup runs here; nothing loads until loadFolders is called.
     */
    @Override
    public void start() {

    }

    @Override
    public void loadFolders(final GroupFileListRequest2 fileRequest) {

        BackgroundTask.NetworkTask task = new BackgroundTask.NetworkTask<Integer>() {

            // run fills this response, and onSuccess casts it back to FileListResponse2 to read
            // fileList.
            private NetResponse response = new FileListResponse2();

            @Override
            public void run(Integer id) throws AbsException {
                NetRequestSender.send(fileRequest, response);
            }

            @Override
            public void onSuccess(Integer id) {
                List<KdFileInfo> folders = new ArrayList<>();
                // Only entries whose isFolder is true reach showFolders, so a list holding only
                // files yields an empty list.
                for (KdFileInfo fileInfo : ((FileListResponse2) response).fileList) {
                    if (fileInfo.isFolder()) {
                        folders.add(fileInfo);
                    }
                }
                view.showFolders(folders);
            }

            @Override
            public void onFail(Integer id, AbsException exception) {

            }
        };
        BackgroundTask.execute(null, task);
    }

    @Override
    public void moveFiles(String groupId, String[] fromFileIds, final KdFileInfo toFile, String[] messageIds) {
        doMoveFiles(groupId, fromFileIds, toFile, messageIds);

    }

    private void doMoveFiles(String groupId, String[] fromFileIds, final KdFileInfo toFile, String[] messageIds) {

        // fromFileIds and messageIds are paired by index, so messageIds needs at least as many
        // entries as fromFileIds. Example: ids ["f1","f2"] with messages ["m1","m2"] give
        // [{"fileId":"f1","messageId":"m1"},{"fileId":"f2","messageId":"m2"}], which is sent as a
        // string in ids.
        JsonArray array = new JsonArray();
        for (int i = 0; i < fromFileIds.length; i++) {
            JsonObject object = new JsonObject();
            object.addProperty("fileId", fromFileIds[i]);
            object.addProperty("messageId", messageIds[i]);
            array.add(object);
        }

        final FileMoveRequest request = new FileMoveRequest();
        request.groupId = groupId;
        request.ids = array.toString();
        request.toFileId = toFile.getFileId();

        BackgroundTask.NetworkTask task = new BackgroundTask.NetworkTask<Integer>() {

            private NetResponse response = new FileListResponse();

            @Override
            public void run(Integer id) throws AbsException {
                NetRequestSender.send(request, response);
            }

            @Override
            public void onSuccess(Integer id) {
                // Three outcomes: an ok response reports success, ERR_CODE_FILE_MOVE shows the
                // server's error text without calling onMoveResult, and any other error reports
                // failure.
                if (response.isOk()) {
                    // The destination's file id is passed as folderPath.
                    view.onMoveResult(true, request.toFileId, toFile.getFileName());
                } else if (response.getErrorCode() == ExceptionCodeMessage.ERR_CODE_FILE_MOVE) {
                    view.showError(response.getError());
                    return;
                } else {
                    view.onMoveResult(false, request.toFileId, toFile.getFileName());
                }
            }

            @Override
            public void onFail(Integer id, AbsException exception) {
                // A task failure is reported the same way as a rejected move, with the same
                // destination id and name.
                view.onMoveResult(false, request.toFileId, toFile.getFileName());
            }
        };
        BackgroundTask.execute(null, task);
    }

    @Override
    public void createFolder(String name, String groupId) {
        final GroupFolderAddRequest folderRequest = new GroupFolderAddRequest();
        folderRequest.groupId = groupId;
        folderRequest.name = name;

        final NetResponse createResponse = new FileCreateResponse(folderRequest.name);

        BackgroundTask.NetworkTask task = new BackgroundTask.NetworkTask<Integer>() {

            // This field refers to the same object as createResponse, so the object that send
            // fills in run is the one onSuccess checks.
            private NetResponse response = createResponse;

            @Override
            public void run(Integer id) throws AbsException {
                NetRequestSender.send(folderRequest, response);
            }

            @Override
            public void onSuccess(Integer id) {
                // onFolderCreated is called only when the filled response reports ok.
                if (createResponse.isOk()) {
                    view.onFolderCreated();
                }
            }

            @Override
            public void onFail(Integer id, AbsException exception) {
                view.showError(ResourceUtils.getString2(R.string.ext_225));
            }
        };
        BackgroundTask.execute(null, task);
    }

}
