/*
 * Runs one background worker thread that uploads local files for outgoing messages and turns each
 * upload result into new messages to deliver. send() announces the item through
 * SendMsgManager.notifyBeforeSend and adds it to a blocking queue. run() takes items one at a time
 * and uploads them synchronously: the single localPath for ordinary files, or the item's filePath
 * list for videos. On success, the returned file descriptors become cloned message items whose
 * JSON param carries the file ids, and these go to SendMsgQueue for delivery. On failure a failed
 * SendResult is posted through SendMsgManager.notifyAfterSend, and upload progress is reported by
 * message id through sendUploadProgress.
 */
package com.galvonex.im.fetch;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.melvenix.android.config.AppConfig;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.im.client.SendMsgConverter;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor calls start(), so the first getInstance() call both creates the
 * singleton and launches run() as the single consumer of the queue.
 */
public class FileSendQueue extends Thread {
    private AtomicBoolean running;
    /**
     * Unbounded LinkedBlockingQueue: producers on any thread add without blocking, and only run()
     * takes from it.
     */
    private BlockingQueue<SendMessageItem> queue;

    private FileSendQueue() {
        running = new AtomicBoolean(true);
        queue = new LinkedBlockingQueue<>();
        start();
    }

    /**
     * Holder idiom: the instance, and therefore the worker thread, is created lazily and
     * thread-safely when getInstance() first loads this class.
     */
    private static class SingletonHolder {
        private static final FileSendQueue instance = new FileSendQueue();
    }

    public static FileSendQueue getInstance() {
        return FileSendQueue.SingletonHolder.instance;
    }

    /**
     * Runs on the worker thread. performRequest inside the handle methods blocks, so the next
     * queued item waits until this upload and its result handling finish. msgId is captured up
     * front so progress callbacks can tag updates with the right message.
     */
    private void uploadFiles(SendMessageItem item, List<String> filePaths) {
        final String msgId = item.msgId;
        String baseUrl = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "xuntong");
        final SendShareLocalFileRequest request = new SendShareLocalFileRequest(null, baseUrl);
        request.setParam(filePaths, false);
        request.setBizType("xuntong");
        request.setProgressListener(new NetworkListeners.ProgressListener() {
            @Override
            public void onRequestProgress(int progress) {
                // Forwards the raw progress value with the message id, so broadcast receivers can
                // match it to the message being sent.
                SendMsgManager.getInstance().sendUploadProgress(msgId, progress);
            }
        });
        if (!item.isVideo) {
            handleFileResponse(request, item);
        } else {
            handleVideoResponse(request, item);
        }
    }

    /**
     * Expects the result list in the order preview image then video. It builds one clone of the
     * original item that describes both, so the original item itself is left untouched.
     */
    private void handleVideoResponse(SendShareLocalFileRequest request, SendMessageItem sendMessageItem) {
        NetworkManager networkManager = NetworkManager.getInstance();
        Response response = networkManager.performRequest(request);
        if (response != null && response.isSuccess() && response.getResult() != null) {
            List<KdFileInfo> sharefiles = (List<KdFileInfo>) response.getResult();
            // With fewer than two returned files, nothing is sent and a failure result is posted.
            if (sharefiles.size() > 1) {
                // Index 1 is the uploaded video, whose metadata fills the param; index 0 is the
                // cover image, whose id goes into previewId.
                KdFileInfo middleImg = sharefiles.get(1); // 0是预览图（封面）
                SendMessageItem newItem = (SendMessageItem) sendMessageItem.clone();
                newItem.content = getString(R.string.small_video_content);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", middleImg.getFileName());
                    if (!TextUtils.isEmpty(middleImg.getFileName()) && middleImg.getFileName().contains(".")) {
                        try {
                            // Example: "clip.final.mp4" splits to ["clip","final","mp4"], so ext
                            // is "mp4". A name made only of dots splits to an empty array, the
                            // index -1 access throws, and the catch falls back to "mp4".
                            String[] object = middleImg.getFileName().split("\\.");
                            jsonObject.put("ext", object[object.length - 1]);
                        } catch (Exception e) {
                            jsonObject.put("ext", "mp4");
                        }
                    } else {
                        jsonObject.put("ext", "mp4");
                    }
                    jsonObject.put("size", String.valueOf(middleImg.getFileLength()));
                    jsonObject.put("file_id", middleImg.getFileId());
                    jsonObject.put("isEncrypted", middleImg.isEncrypted());
                    String previewImgId = sharefiles.get(0).getFileId();
                    jsonObject.put("previewId", previewImgId);
                    jsonObject.put("ftype", 3);
                    // The width and height from the original param are copied only when both come
                    // back as Integer values; any other type drops both.
                    Object[] paramValues = ImageCaptureUtil.getJsonValues(sendMessageItem.param, "picWidth", "picHeight");
                    if (paramValues != null && paramValues.length == 2) {
                        Object picWidth = paramValues[0];
                        Object picHeight = paramValues[1];
                        if ((picWidth instanceof Integer) && (picHeight instanceof Integer)) {
                            jsonObject.put("picWidth", picWidth);
                            jsonObject.put("picHeight", picHeight);
                        }
                    }
                    newItem.msgType = 8;
                    newItem.param = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Uses enqueue with notification off, because send() already announced the
                // original item to the before-send listeners.
                SendMsgQueue.getInstance().enqueue(newItem, false);
            } else {
                postSendFailure(sendMessageItem);
            }
        } else {
            // A failed or empty response with no error object posts a result without error
            // details, so the message leaves its sending state.
            if (response != null && response.getError() != null) {
                // Unlike postSendFailure, this result carries the server's error message and code,
                // so listeners can show the cause.
                SendResult result = new SendResult();
                result.setSuccess(false);
                result.setMessage(SendMsgConverter.toYunMessage(sendMessageItem));
                result.setErrorMsg(response.getError().getErrorMessage());
                result.setErrorCode(response.getError().getErrorCode());
                if (sendMessageItem != null && !TextUtils.isEmpty(sendMessageItem.groupId)) {
                    result.setGroupId(sendMessageItem.groupId);
                }
                SendMsgManager.getInstance().notifyAfterSend(result);
            } else {
                postSendFailure(sendMessageItem);
            }
        }
    }

    /**
     * Each returned KdFileInfo becomes its own message through fromFileForShare, and
     * SendMsgQueue.send announces each one before queuing it. The error handling mirrors
     * handleVideoResponse.
     */
    private void handleFileResponse(SendShareLocalFileRequest request, SendMessageItem sendMessageItem) {
        NetworkManager networkManager = NetworkManager.getInstance();
        Response response = networkManager.performRequest(request);
        if (response != null && response.isSuccess() && response.getResult() != null) {
            List<KdFileInfo> sharefiles = (List<KdFileInfo>) response.getResult();
            for (KdFileInfo kdFileInfo : sharefiles) {
                SendMessageItem newItem = fromFileForShare(kdFileInfo, sendMessageItem);
                SendMsgQueue.getInstance().send(newItem);
            }
        } else {
            if (response != null && response.getError() != null) {
                SendResult result = new SendResult();
                result.setSuccess(false);
                result.setMessage(SendMsgConverter.toYunMessage(sendMessageItem));
                if (sendMessageItem != null && !TextUtils.isEmpty(sendMessageItem.groupId)) {
                    result.setGroupId(sendMessageItem.groupId);
                }
                result.setErrorMsg(response.getError().getErrorMessage());
                result.setErrorCode(response.getError().getErrorCode());
                SendMsgManager.getInstance().notifyAfterSend(result);
            } else {
                postSendFailure(sendMessageItem);
            }
        }
    }

    /**
     * Builds a message from the original item plus the uploaded file's descriptor. It clones the
     * original and keeps any existing param keys while overwriting the file fields. A null msg is
     * replaced with an empty item so the later reads of traceless, content and groupId do not
     * throw.
     */
    private SendMessageItem fromFileForShare(KdFileInfo kdFileInfo, SendMessageItem msg) {
        if (kdFileInfo == null)
            return null;
        SendMessageItem tempItem = msg != null ? (SendMessageItem) msg.clone() : new SendMessageItem();
        if (msg == null) {
            msg = new SendMessageItem();
        }

        try {
            JSONObject object;
            if (tempItem.param != null) {
                object = new JSONObject(tempItem.param);
            } else {
                object = new JSONObject();
            }

            // FilenameUtils returns "" when there is no extension; lowercasing makes "Photo.JPG"
            // yield "jpg" so the image check matches.
            String ext = FilenameUtils.getExtension(kdFileInfo.getFileName());
            ext = ext == null ? ("") : ext.toLowerCase();
            // Traceless messages skip this, so their files always take the plain-file branch
            // below.
            if (!msg.traceless && FileOpener.isImagePath(ext)) {
                tempItem.msgType = 4;
            }

            String name = kdFileInfo.getFileName();
            object.put("ext", ext);
            object.put("size", String.valueOf(kdFileInfo.getFileLength()));
            object.put("file_id", kdFileInfo.getFileId());
            object.put("isEncrypted", kdFileInfo.isEncrypted());
            // In the image branch, ftype is written only if the original param lacks it. The
            // display name comes from a resource pattern filled with the extension, or a fixed jpg
            // name when the extension is empty.
            if (tempItem.msgType == 4) {
                if (TextUtils.isEmpty(object.optString("ftype"))) {
                    object.put("ftype", 1);
                }
                String name2;
                if (TextUtils.isEmpty(ext)) {
                    object.put("ext", "jpg");
                    name2 = getString(R.string.pic_jpg);
                } else {
                    object.put("ext", ext);
                    name2 = String.format(getString(R.string.pic_name), ext);
                }
                object.put("name", name2);
                // The default picture text is used only when the original message had no content
                // of its own.
                if (TextUtils.isEmpty(msg.content)) {
                    tempItem.content = getString(R.string.pic_content);
                }
            } else { // 普通文件
                // Plain files keep their real name in both the content text and the param's name,
                // and set unreadMonitor to "1".
                object.put("ftype", 0);
                tempItem.content = String.format(getString(R.string.file_name), name);
                object.put("name", name);
                object.put("unreadMonitor", "1");
            }
            // Every branch ends with msgType 8; the earlier 4 only selects the image branch above.
            tempItem.msgType = 8;
            tempItem.groupId = msg.groupId;
            if (name != null) {
                // msgLen is the file name's length, for example "report.pdf" gives 10; the
                // parseInt round-trip leaves the number unchanged.
                tempItem.msgLen = Integer.parseInt("" + name.length());
            }
            tempItem.param = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempItem;
    }

    /**
     * Drops only pending items; an upload already running in run() continues and still posts its
     * result.
     */
    public void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Resolves resources through the application context, so it works from the worker thread
     * without an Activity.
     */
    public String getString(int resid) {
        return MelvenixApplication.getContext().getString(resid);
    }

    /**
     * Failure result without error code or message; the group id is set only when non-empty.
     */
    private void postSendFailure(SendMessageItem item) {
        SendResult result = new SendResult();
        result.setSuccess(false);
        result.setMessage(SendMsgConverter.toYunMessage(item));
        if (item != null && !TextUtils.isEmpty(item.groupId)) {
            result.setGroupId(item.groupId);
        }
        SendMsgManager.getInstance().notifyAfterSend(result);
    }

    @Override
    public void run() {
        // Thread was created without a Runnable, so super.run() does nothing here.
        super.run();
        while (running.get()) {
            try {
                // Blocks until an item arrives; an interrupt lands in the outer catch, and the
                // loop keeps going while running is true.
                SendMessageItem item = queue.take();
                List<String> filePathList = new ArrayList<>();
                if (!item.isVideo) {
                    filePathList.add(item.localPath);
                } else {
                    // Video items use their filePath list, where SendMsgManager's compression
                    // callbacks may have swapped in the compressed file's path.
                    filePathList = item.filePath;
                }
                try {
                    uploadFiles(item, filePathList);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    postSendFailure(item);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites msgType 4 to 8 on the caller's own item before notifying, so the pre-send cache
     * entry already holds 8. Listeners are notified before the add, so the cache entry exists
     * before run() can take the item.
     */
    public boolean send(SendMessageItem item) {
        if (queue == null) {
            return false;
        }

        if (item.msgType == 4) {
            item.msgType = 8;
        }

        SendMsgManager.getInstance().notifyBeforeSend(item);

        // On an unbounded LinkedBlockingQueue, add returns true unless it throws.
        return queue.add(item);
    }
}
