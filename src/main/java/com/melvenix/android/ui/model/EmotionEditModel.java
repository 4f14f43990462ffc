/*
 * Loads the locally stored emotions for display and uploads image files to the file server,
 * reporting each result to listeners as an UpdateType. The upload and the list load run through
 * BackgroundTask: run does the blocking work, then onSuccess or onFailure sends a notification,
 * which dispatchEvent hands to EmotionEditListener with its arguments. The count and existence
 * checks query the database directly on the calling thread. All reads use pack key "0", the key
 * under which CustomEmotionModel stores synced emotions.
 */
package com.melvenix.android.ui.model;

import android.content.Context;
import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.data.item.CustomEmotionItem;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditModel extends WeakRefModel<EmotionEditModel.EmotionEditListener, EmotionEditModel.UpdateType> {

    /**
     * params holds the arguments in the order given to notifyListeners. The list event carries the
     * item list and then the base URL, and the upload event carries the file name and then the
     * file ID.
     */
    @Override
    protected void dispatchEvent(EmotionEditListener listener, UpdateType message, Object... params) {
        switch (message) {
            case GET_EMOTION_ITEM_LIST_SUCCESS:
                listener.onGetEmotionItemListSuccess((List<EmotionItem>) params[0], (String) params[1]);
                break;
            case GET_EMOTION_ITEM_LIST_FAIL:
                listener.onGetEmotionItemListFail();
                break;
            case UPLOAD_FILE_TO_SERVER_SUCCESS:
                listener.onUploadFileSuccess((String) params[0], (String) params[1]);
                break;
            case UPLOAD_FILE_TO_SERVER_FAIL:
                listener.onUploadFileFail();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    public void uploadFiles(List<String> paths) {
        Context ctx = null;
        // 表情上传需要发到文件服务器上
        String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "common");

        // Both the host lookup and the request's biz type use "common". The host also depends on
        // AppConfig.isMixed().
        final SendShareLocalFileRequest request = new SendShareLocalFileRequest(null, host);
        request.setFilePaths(paths);
        request.setBizType("common");
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // run fills this field and onSuccess reads it, so it lives on the callback object
            // rather than in a local.
            private Response<List<KdFileInfo>> response;

            @Override
            public void run(Object arg) throws AbsException {
                response = NetworkManager.getInstance().sendSync(request);
            }

            @Override
            public void onSuccess(Object arg) {
                List<KdFileInfo> infos = response.getResult();
                // Several paths may be uploaded, but only the first returned file's name and ID
                // are reported. A successful response with a null or empty list counts as a failed
                // upload.
                if (response.isSuccess()) {
                    if (infos == null || infos.size() <= 0) {
                        notifyListeners(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
                    } else {
                        notifyListeners(UpdateType.UPLOAD_FILE_TO_SERVER_SUCCESS, infos.get(0).getFileName(), infos.get(0).getFileId());
                    }
                } else {
                    notifyListeners(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
                }
            }

            @Override
            public void onFailure(Object arg, AbsException absException) {
                notifyListeners(UpdateType.UPLOAD_FILE_TO_SERVER_FAIL);
            }
        });
    }


    /**
     * Builds a new helper and counts on the calling thread, passing null as the second argument.
     */
    public int getEmotionCount() {
        EmotionDataHelper emotionDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
        int count = emotionDataHelper.countEmotions("0", null);
        return count;
    }

    public void loadEmotionItems() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Both start out empty, so onSuccess always has values to pass on, even when the query
            // returns null.
            List<EmotionItem> ar = new ArrayList<>();
            String server = "";

            @Override
            public void run(Object arg) throws AbsException {
                server = YzjRemoteUrlAssembler.getDownloadUrl("", YzjRemoteUrlAssembler.DownloadType.NONE,
                        "common");
                EmotionDataHelper emotionDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
                // Rows come newest first, ordered by lastTime descending. Each row is wrapped in a
                // CustomEmotionItem so that it fits the EmotionItem list.
                List<EmotionDBEntity> emotions = emotionDataHelper.queryEmotions("0", "lastTime desc");
                if (emotions != null) {
                    for (EmotionDBEntity e : emotions) {
                        ar.add(new CustomEmotionItem(e));//list定义的是item
                    }
                }
            }

            @Override
            public void onSuccess(Object arg) {
                notifyListeners(UpdateType.GET_EMOTION_ITEM_LIST_SUCCESS, ar, server);
            }

            @Override
            public void onFailure(Object arg, AbsException absException) {
                notifyListeners(UpdateType.GET_EMOTION_ITEM_LIST_FAIL);
            }
        });
    }


    /**
     * Looks up fileId under pack "0". addEmotion uses the same value as the emotion ID.
     */
    public boolean isEmotionExists(String fileId) {
        EmotionDataHelper emotionDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
        return emotionDataHelper.existsEmotion(fileId, "0", null);
    }


    public interface EmotionEditListener {
        void onGetEmotionItemListSuccess(List<EmotionItem> emotionItems, String baseUrl);

        void onGetEmotionItemListFail();

        void onUploadFileSuccess(String fileName, String fileId);

        void onUploadFileFail();
    }

    public enum UpdateType {
        GET_EMOTION_ITEM_LIST_SUCCESS,
        GET_EMOTION_ITEM_LIST_FAIL,
        UPLOAD_FILE_TO_SERVER_SUCCESS,
        UPLOAD_FILE_TO_SERVER_FAIL
    }
}
