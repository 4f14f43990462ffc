/*
 * Helpers for acting on a file described by KdFileInfo: opening the file list screen, saving the
 * file to cloud disk, adding it to favourites and checking ownership. Both cloud-disk methods
 * build the same DocQueryRequest and send it on a BackgroundTask through NetRequestSender, which
 * fills a PackageResolver. They check that resolver when onSuccess is called; one reports through
 * a SaveCallback and the other through toasts. addToCollection builds a file message item with
 * JSON parameters and hands it to FavoriteHelper.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.PersonDetailHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.message.openserver.PackageResolver;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.fetch.FavoriteHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FileShareUtils {

    public static void trackFileShare(Activity host) {
        final String id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
        // Opens the person detail for a fixed id through PersonDetailHelper, passing 1 as the
        // third argument.
        PersonDetailHelper.handlePersonById(host, id, 1);
    }

    public static void openFileList(Context context, String titleName) {
        // Passes the title and a false selectFileMode flag as extras to MyFileListActivity.
        Intent intent = new Intent(context, MyFileListActivity.class);
        intent.putExtra("titleName", titleName);
        intent.putExtra("selectFileMode", false);
        context.startActivity(intent);
    }

    /**
     * Saves the file to cloud disk on a background task and reports to callback, which may be
     * null; the file id is the task's argument.
     */
    public static void saveToCloudDisk(final KdFileInfo fileInfo, final SaveCallback callback) {
        final DocQueryRequest request = new DocQueryRequest("/docrest/doc/user/saveCloudDisk");
        try {
            request.setFileId(fileInfo.getFileId());
            request.setSource("kingdeecloud");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BackgroundTask.execute(fileInfo.getFileId(), new BackgroundTask.NetworkTaskCallback<String>() {
            // Filled by NetRequestSender in run and read in onSuccess, so each call gets its own
            // resolver.
            private PackageResolver response = new PackageResolver();

            @Override
            public void onFail(String arg, AbsException e) {
                handleFailure(arg, e);
            }

            protected void handleFailure(String p, AbsException ex) {
                // Nothing is reported when callback is null or no exception is given.
                if (callback != null && ex != null) {
                    callback.onError(ex.getStatusCode(), ex.getMessage());
                }
            }

            @Override
            public void onSuccess(String arg) {
                handleSuccess(arg);
            }

            public void handleSuccess(String p) {
                // With no callback the result is dropped, though the request was still sent.
                if (callback == null) {
                    return;
                }
                // Network success is not enough: the resolver's status decides between onSuccess,
                // given the string this method receives, and onError with the server's error code
                // and message.
                if (response.isOk()) {
                    callback.onSuccess(p);
                } else {
                    callback.onError(response.getErrorCode(), response.getError());
                }
            }

            public void executeRequest(String p1) throws AbsException {
                NetRequestSender.send(request, response);
            }

            @Override
            public void run(String arg1) throws AbsException {
                executeRequest(arg1);
            }
        });
    }

    /**
     * Receives the outcome of saveToCloudDisk: onSuccess for an ok response, and onError with a
     * status or error code and a message otherwise.
     */
    public interface SaveCallback {
        void onSuccess(String data);

        void onError(int code, String msg);
    }

    public static void addToCollection(Context context, final KdFileInfo fileInfo) {
        // Builds a file message item from the file info for FavoriteHelper to store.
        RecMessageItem item = new RecMessageItem();
        item.msgId = fileInfo.getMsgId();
        item.msgType = 8;
        item.content = ChatMsgConstants.FILE_NORMAL_CONTENT + ":" + fileInfo.getFileName();
        try {
            JSONObject contentJson = new JSONObject();
            // The encrypted flag and the file length are stored as strings; the other fields are
            // stored as KdFileInfo returns them.
            contentJson.put("isEncrypted", "" + fileInfo.isEncrypted());
            contentJson.put("file_id", fileInfo.getFileId());
            contentJson.put("name", fileInfo.getFileName());
            contentJson.put("uploadDate", fileInfo.getUploadDate());
            contentJson.put("ext", fileInfo.getFileExt());
            contentJson.put("size", "" + fileInfo.getFileLength());
            // ftype is 1 for names ImageUitls treats as images and 3 only for an extension exactly
            // equal to "mp4"; a different case such as "MP4" falls to 0, as does everything else.
            if (ImageUitls.isImageFileName(fileInfo.getFileExt())) {
                contentJson.put("ftype", 1);
            } else if (TextUtils.equals("mp4", fileInfo.getFileExt())) {
                contentJson.put("ftype", 3);
            } else {
                contentJson.put("ftype", 0);
            }
            item.paramJson = contentJson.toString();

            FavoriteHelper.favoriteMessageWithParams(context, item, fileInfo.getOwnerId(), fileInfo.getOwnerName(), null);
        } catch (Exception e) {
            // Reached by any exception from building the JSON or from FavoriteHelper; nothing is
            // rethrown.
            ToastUtils2.show(context, ResourceUtils.getString(R.string.file_collection_failed));
        }
    }

    /**
     * Sends the same request as saveToCloudDisk but shows the outcome as a toast on the
     * application context, so no callback or activity is needed.
     */
    public static void saveToCloudDiskWithToast(final KdFileInfo fileInfo) {
        final DocQueryRequest request = new DocQueryRequest("/docrest/doc/user/saveCloudDisk");
        try {
            request.setFileId(fileInfo.getFileId());
            request.setSource("kingdeecloud");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BackgroundTask.execute(fileInfo.getFileId(), new BackgroundTask.NetworkTaskCallback<String>() {
            private PackageResolver response = new PackageResolver();

            @Override
            public void onFail(String s, AbsException e) {
                handleFailure(s, e);
            }

            protected void handleFailure(String content, AbsException exception) {
                // Shown for any failure, whatever the exception.
                ToastUtils2.show(ResourceUtils.getAppContext(), ResourceUtils.getString(R.string.toast_84));
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            protected void handleResult(String returnValue) {
                // toast_83 appears only when the resolver reports ok; a non-ok response shows the
                // same toast_84 as a failure.
                if (response.isOk()) {
                    ToastUtils2.show(ResourceUtils.getAppContext(), ResourceUtils.getString(R.string.toast_83));
                } else {
                    ToastUtils2.show(ResourceUtils.getAppContext(), ResourceUtils.getString(R.string.toast_84));
                }
            }

            public void executeRequest(String params) throws AbsException {
                NetRequestSender.send(request, response);
            }

            @Override
            public void run(String arg) throws AbsException {
                executeRequest(arg);
            }
        });
    }

    public static boolean isOwnedByOther(KdFileInfo fileInfo) {
        // A null file or a missing owner id counts as someone else's, so only a file whose owner
        // id equals the current user's id from Me returns false.
        return fileInfo == null || TextUtils.isEmpty(fileInfo.getOwnerId())
                || !TextUtils.equals(fileInfo.getOwnerId(), Me.get().getUserId());
    }

    public static boolean isNormalFile(KdFileInfo fileInfo) {
        // A null file counts as not normal, as does a smart document.
        return fileInfo != null && !fileInfo.isSmartDoc();
    }
}
