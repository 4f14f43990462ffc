/*
 * Moves a selection of group chat files and folders into a target folder. moveFiles splits the
 * selection by isFolder. Folder ids are joined into one folder-move request, and plain files
 * become a JSON array in one file-move request. Both requests run through the inherited execute.
 * On success each result goes to its own live data in the view model; on failure a toast is shown.
 */
package com.galvonex.chatfile.operation;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.chatfile.viewmodel.FileViewModel;
import com.galvonex.chatfile.request.GFMoveDir2DirRequest;
import com.galvonex.chatfile.request.GFMoveFile2DirRequest;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ChatFileMover extends ChatFileOperator {

    public ChatFileMover(FileViewModel viewModel, FileCache cache) {
        super(viewModel, cache);
    }

    // Prefers the server's error message and falls back to defMsg when the response has no error
    // object or its message is null or empty.
    private void showError(Response<JSONObject> response, String defMsg) {
        String msg = null;
        if (response.getError() != null) {
            msg = response.getError().getErrorMessage();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = defMsg;
        }
        ToastUtils2.showToast(MelvenixApplication.getContext(), msg);
    }

    private void moveFilesToDir(String groupId, List<KdFileInfo> files, String folderId) {
        // Each file becomes one object with "fileId" and "messageId", so two files give a
        // two-element array. A null or empty list yields "[]", and the request is still sent.
        JsonArray jsonArray = new JsonArray();
        if (!ResourceUtils.isEmpty(files)) {
            for (KdFileInfo fileInfo : files) {
                JsonObject object = new JsonObject();
                object.addProperty("fileId", fileInfo.getFileId());
                object.addProperty("messageId", fileInfo.getMsgId());
                jsonArray.add(object);
            }
        }
        final GFMoveFile2DirRequest request = new GFMoveFile2DirRequest();
        // The array is passed as one serialized JSON string, not as a list.
        request.setParams(groupId, jsonArray.toString(), folderId);
        execute(request, new Consumer<Response<JSONObject>>() {
            @Override
            public void accept(Response<JSONObject> response) throws Exception {
                if (response.isSuccess()) {
                    // File moves report through their own live data, separate from folder moves,
                    // so observers of one never see the other's result.
                    viewModel.getMoveFileResult().setValue(response.getResult());
                } else {
                    showError(response, ResourceUtils.getString(R.string.gf_move_file_failed));
                }
            }
        });
    }

    private void moveFoldersToDir(String groupId, List<String> folders, String baseFolderId) {
        // Joins ids with commas and no trailing comma: [A, B, C] gives "A,B,C", [A] gives "A", and
        // an empty or null list gives "".
        final StringBuilder sb = new StringBuilder();
        if (!ResourceUtils.isEmpty(folders)) {
            int len = folders.size();
            for (int i = 0; i < len; i++) {
                sb.append(folders.get(i));
                if (i != len - 1) {
                    sb.append(",");
                }
            }
        }
        final GFMoveDir2DirRequest request = new GFMoveDir2DirRequest();
        request.setParams(groupId, sb.toString(), baseFolderId);
        execute(request, new Consumer<Response<JSONObject>>() {
            @Override
            public void accept(Response<JSONObject> response) throws Exception {
                if (response.isSuccess()) {
                    // A selection holding both folders and files triggers both requests, so this
                    // result and the file-move result each arrive on their own.
                    viewModel.getMoveFolderResult().setValue(response.getResult());
                } else {
                    showError(response, ResourceUtils.getString(R.string.gf_move_file_failed));
                }
            }
        });
    }

    // Gathers ids of every folder in the list; non-folders are skipped, so
    // [folder A, file B, folder C] yields [A, C].
    private List<String> collectFolderIds(List<KdFileInfo> files) {
        List<String> ids = new ArrayList<>();
        if (!ResourceUtils.isEmpty(files)){
            for (KdFileInfo fileInfo : files) {
                // A non-folder is skipped; plain files are moved separately as files.
                if (!fileInfo.isFolder()) {
                    continue;
                }
                ids.add(fileInfo.getFileId());
            }
        }
        return ids;
    }

    // Folders are moved with the folder request and plain files with the file request; a list
    // holding both sends both requests.
    public void moveFiles(String groupId, List<KdFileInfo> files, String folderId) {
        // The same list is scanned twice, once for folder ids and once for plain files, so every
        // item lands in exactly one of the two groups.
        List<String> folderIds = collectFolderIds(files);
        List<KdFileInfo> plainFiles = new ArrayList<>();
        if (!ResourceUtils.isEmpty(files)) {
            for (KdFileInfo fileInfo : files) {
                if (!fileInfo.isFolder()) {
                    plainFiles.add(fileInfo);
                }
            }
        }
        // The folder request is sent only when at least one folder was selected.
        if (!ResourceUtils.isEmpty(folderIds)) {
            // 移动文件夹到目录中
            moveFoldersToDir(groupId, folderIds, folderId);
        }
        // The file request goes out when there are plain files, or when no folders were found at
        // all. [folder A] sends only the folder request, [file B] sends only the file request, and
        // an empty or null list still sends a file request with an empty array.
        if (!ResourceUtils.isEmpty(plainFiles) || ResourceUtils.isEmpty(folderIds)) {
            // 移动文件到目录中
            moveFilesToDir(groupId, plainFiles, folderId);
        }
    }
}
