/*
 * Runs group chat file operations against the server: listing documents, media and folders,
 * creating, renaming and deleting folders, and deleting files. Each public action builds a request
 * and passes it with a callback to execute. On the main thread, the callback updates a matching
 * live data of the shared view model, shows a toast, or does both. deleteFiles also drops the
 * deleted message ids from the shared cache's selection. Subclasses reuse execute, viewModel and
 * cache, and every subscription stays pending until dispose is called.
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
import com.galvonex.chatfile.data.response.CreateDirResult;
import com.galvonex.chatfile.data.response.FolderResult;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.request.GAllFolderListRequest;
import com.galvonex.chatfile.request.GFCreateDirRequest;
import com.galvonex.chatfile.request.GFDeleteFileRequest;
import com.galvonex.chatfile.request.GFDeleteFolderRequest;
import com.galvonex.chatfile.request.GFListRequest;
import com.galvonex.chatfile.request.GFRenameDirRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Base for chat file operations: it sends requests, delivers results on the main thread into view
 * model live data, and keeps its subscriptions so they can be cancelled.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ChatFileOperator {

    // Receives every result. It is protected so subclasses can post their own results to it.
    protected FileViewModel viewModel;
    // Holds only the most recent subscription, because each execute call overwrites it.
    private Disposable disposable;
    // Collects every subscription from execute so that dispose can cancel them all at once.
    private final CompositeDisposable disposables = new CompositeDisposable();
    // Shared selection state. deleteFiles removes entries from it after a successful delete.
    protected FileCache cache;

    public ChatFileOperator(FileViewModel viewModel, FileCache cache) {
        this.viewModel = viewModel;
        this.cache = cache;
    }

    // Uses the server message when present, otherwise the given default text.
    private void showError(Response<?> response, String defMsg) {
        String msg = null;
        if (response.getError() != null) {
            msg = response.getError().getErrorMessage();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = defMsg;
        }
        ToastUtils2.showToast(MelvenixApplication.getContext(), msg);
    }

    // Keys are message ids. A null or empty list does nothing, and null or empty ids are skipped,
    // so remove is only called with real ids.
    private void removeCachedFiles(List<String> files) {
        if (!ResourceUtils.isEmpty(files)) {
            for (String msgId : files) {
                if (!TextUtils.isEmpty(msgId)) {
                    cache.getSelectedFiles().remove(msgId);
                }
            }
        }
    }

    public void renameFolder(String groupId, String folderId, final String name) {
        final GFRenameDirRequest request = new GFRenameDirRequest();
        request.setParams(groupId, name, folderId);
        execute(request, new Consumer<Response<JSONObject>>() {
            @Override
            public void accept(Response<JSONObject> response) throws Exception {
                if (response.isSuccess()) {
                    // A success toast is shown first, then the new result is posted to the rename
                    // live data.
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            ResourceUtils.getString(R.string.gf_rename_dir_success));
                    viewModel.getRenameResult().setValue(response.getResult());
                } else {
                    showError(response, ResourceUtils.getString(R.string.gf_rename_dir_error));
                }
            }
        });
    }

    // Callbacks run on the main thread because they set live data values and show toasts. Every
    // subscription is tracked, so dispose() cancels all pending requests. Transport errors are only
    // logged and never reach the view model.
    public <T> void execute(Request<T> req, Consumer<Response<T>> callback) {
        // The subscription is kept in the single field and also added to the composite below. The
        // field loses earlier subscriptions, but the composite still holds them.
        disposable = NetworkManager.getInstance().observe(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError(throwable);
                    }

                    // Only the throwable's message is logged, under the "GFMainNetwork" tag.
                    public void logError(Throwable throwable) {
                        Logger.d("GFMainNetwork", throwable.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    public void deleteFolder(String groupId, KdFileInfo fileInfo) {
        final GFDeleteFolderRequest request = new GFDeleteFolderRequest();
        // Only the group id and the folder's file id are sent. No other field of the KdFileInfo is
        // used.
        request.setParams(groupId, fileInfo.getFileId());
        execute(request, new Consumer<Response<JSONObject>>() {
            @Override
            public void accept(Response<JSONObject> response) throws Exception {
                if (response.isSuccess()) {
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            ResourceUtils.getString(R.string.gf_del_file_success));
                    viewModel.getDeleteResult().setValue(response.getResult());
                } else {
                    showError(response, ResourceUtils.getString(R.string.gf_del_file_failed));
                }
            }
        });
    }

    public void deleteFiles(String groupId, boolean singleFile, final List<KdFileInfo> files) {
        JsonArray jsonArray = new JsonArray();
        // Message ids are collected while the JSON is built, so the success callback knows which
        // selection entries to drop. Each file adds one JSON entry and one id, so [f1, f2] gives
        // two of each.
        final List<String> msgIds = new ArrayList<>();
        if (!ResourceUtils.isEmpty(files)) {
            for (KdFileInfo fileInfo : files) {
                String msgId = fileInfo.getMsgId();
                JsonObject object = new JsonObject();
                object.addProperty("fileId", fileInfo.getFileId());
                object.addProperty("messageId", msgId);
                jsonArray.add(object);
                msgIds.add(msgId);
            }
        }
        final GFDeleteFileRequest request = new GFDeleteFileRequest();
        request.setParams(groupId, jsonArray.toString());
        execute(request, new Consumer<Response<JSONObject>>() {
            @Override
            public void accept(Response<JSONObject> response) throws Exception {
                if (response.isSuccess()) {
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            ResourceUtils.getString(R.string.gf_del_file_success));
                    // The selection is cleaned before the result is posted. Because setValue on
                    // the main thread notifies observers at once, they already see the selection
                    // without the deleted ids.
                    removeCachedFiles(msgIds);
                    viewModel.getDeleteResult().setValue(response.getResult());
                } else {
                    // On failure the selection is left unchanged, so files that were not deleted
                    // stay selected.
                    showError(response, ResourceUtils.getString(R.string.gf_del_file_failed));
                }
            }
        });
    }

    // Cancels every request started through execute(); call it when the owner is destroyed
    // so a late callback does not touch the view model.
    public void dispose() {
        // Disposes the latest subscription directly if it is still active.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // clear disposes every tracked subscription but leaves the composite usable, so execute
        // can still be called after dispose.
        disposables.clear();
    }

    public void listDocs(String openId, String keyword, String folderId, final Runnable runnable) {
        final GFListRequest request = new GFListRequest();
        // Always requests the "doc" list with fixed trailing values and resetAll set to true,
        // whatever the caller's state.
        request.setParams("doc", openId, keyword, folderId,
                0, 0, 20, null);
        request.setResetAll(true);
        execute(request, new Consumer<Response<ListFileResult>>() {
            @Override
            public void accept(Response<ListFileResult> response) throws Exception {
                if (response.isSuccess()) {
                    viewModel.getFileList().setValue(response.getResult());
                    // The runnable runs only on success and only after the list is in live data,
                    // so it can read the new value.
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    // The server's message is shown as-is, with no default text to fall back on.
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            response.getError().getErrorMessage());
                }
            }
        });
    }

    public void listFiles(final String type, String eid, String keyword,
                          String sender, int ownerType, int mediaType, int mode,
                          String dirID, boolean resetAll) {
        final GFListRequest request = new GFListRequest();
        request.setParams(type, eid, keyword, sender,
                ownerType, mediaType, mode, dirID);
        request.setResetAll(resetAll);
        execute(request, new Consumer<Response<ListFileResult>>() {
            @Override
            public void accept(Response<ListFileResult> response) throws Exception {
                if (response.isSuccess()) {
                    // Only "doc" and "imageAndVideo" are routed. A successful result for any other
                    // type is not posted anywhere.
                    if (TextUtils.equals(type, "doc")) {
                        viewModel.getFileList().setValue(response.getResult());
                    } else if (TextUtils.equals(type, "imageAndVideo")) {
                        viewModel.getMediaFileList().setValue(response.getResult());
                    }
                } else {
                    if (TextUtils.equals(type, "doc")) {
                        // Failure posts null to the list of the same type, so its observers
                        // receive the failed load as well as the toast.
                        viewModel.getFileList().setValue(null);
                    } else if (TextUtils.equals(type, "imageAndVideo")) {
                        viewModel.getMediaFileList().setValue(null);
                    }
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            response.getError().getErrorMessage());
                }
            }
        });
    }

    public void createFolder(String groupId, String name) {
        final GFCreateDirRequest request = new GFCreateDirRequest();
        request.setParams(groupId, name);
        execute(request, new Consumer<Response<CreateDirResult>>() {
            @Override
            public void accept(Response<CreateDirResult> response) throws Exception {
                if (response.isSuccess()) {
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            ResourceUtils.getString(R.string.gf_create_dir_success));
                    // The created folder's result is posted after the success toast.
                    viewModel.getCreateDirResult().setValue(response.getResult());
                } else {
                    showError(response, ResourceUtils.getString(R.string.gf_create_dir_failed));
                }
            }
        });
    }

    public void listFolders(String eid, final String folderId, String keyword,
                            int mediaType, int mode, int pos, String sortRule, boolean resetAll) {
        final GAllFolderListRequest request = new GAllFolderListRequest();
        request.setParams(eid, folderId, keyword, mediaType, mode, pos, sortRule);
        // resetAll is passed through from the caller, unlike listDocs, which always sets it to
        // true.
        request.setResetAll(resetAll);
        execute(request, new Consumer<Response<FolderResult>>() {
            @Override
            public void accept(Response<FolderResult> response) throws Exception {
                if (response.isSuccess()) {
                    // Folder listings go to their own live data, separate from the file lists.
                    viewModel.getFolderResult().setValue(response.getResult());
                } else {
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            response.getError().getErrorMessage());
                }
            }
        });
    }
}
