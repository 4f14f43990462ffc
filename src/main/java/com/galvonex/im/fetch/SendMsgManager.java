/*
 * Routes outgoing messages either straight to SendMsgQueue or through upload in FileSendQueue,
 * optionally compressing videos first, and fans send events out to listeners. sendMessage stamps a
 * send time and clones the item. Items not needing upload, and items whose param already holds a
 * file_id, go to SendMsgQueue. Videos flagged for compression are re-encoded first, with
 * VideoCompress tried before an FFmpeg fallback. All other uploads go directly to FileSendQueue.
 * The workers call back notifyBeforeSend, notifyAfterSend and sendUploadProgress. Compression
 * start (type 0), compression result (type 1) and upload progress (type 2) share one local
 * broadcast action, told apart by the "type" extra.
 */
package com.galvonex.im.fetch;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.iceteck.silicompressorr.VideoCompress;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.FileNameUtils;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.im.chat.update.MessageWrapper;
import com.galvonex.im.client.SendMsgConverter;
import com.galvonex.im.push.PushNotifier;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgManager {

    /**
     * Listeners run in insertion order, so the built-in one added in the constructor is notified
     * first.
     */
    private List<SendMessageListener> mListeners;

    private SendMsgManager() {
        addListener(new SendMessageListener() {
            @Override
            public void onSendResult(final SendResult result) {
                // Result handling is moved onto the IMExecutors executor, so the worker thread or
                // client callback that called notifyAfterSend is not held up by caching and event
                // posting.
                IMExecutors.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("yzj-im", "SendMsgManager afterSendMsg start, thread name = " + Thread.currentThread().getName());
                        SendAck sendAck = SendMsgConverter.toMessageResult(result);
                        // A failed result of any type other than 9 that has a group id triggers a
                        // group push notification.
                        if (!result.isSuccess() && result.getMsg() != null && result.getMsg().msgType != 9
                                && !TextUtils.isEmpty(result.getGroupId())) {
                            PushNotifier.pushGroupMessage(result.getGroupId());
                        }
                        // The cache is updated before the events below are posted, so subscribers
                        // that read the cache see the new state.
                        CacheMsgManager.cacheAfterSend(sendAck, SendMsgConverter.toSendMessageItem(result.getMsg()));
                        BusProvider.postOnMain(new MessageWrapper(sendAck));
                        // The same acknowledgement goes to both buses: BusProvider on the main
                        // thread, and the default EventBus.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageWrapper(sendAck));
                        if (result.isSuccess() && !TextUtils.isEmpty(result.getGroupId())) {
                            // Unread bookkeeping runs only for successful sends that have a group
                            // id.
                            MsgUnreadCacheItem.handleNewMsgUnreadData(result.getGroupId(), result.getMsgId(), result.getStatus());
                        }
                        Logger.debug("yzj-im", "SendMsgManager afterSendMsg end");
                    }
                });
            }

            @Override
            public void onMessageQueued(SendMessageItem item) {
                // Runs synchronously inside notifyBeforeSend, so the item is cached before the
                // caller adds it to a queue.
                CacheMsgManager.cacheBeforeSend(item);
            }
        });
    }

    private static class SingletonHolder {
        private static final SendMsgManager instance = new SendMsgManager();
    }

    public static SendMsgManager getInstance() {
        return SendMsgManager.SingletonHolder.instance;
    }

    /**
     * Type 1 broadcast; compress_succ tells receivers whether compression worked for msg_id.
     */
    private void sendCompressResult(boolean success, String msgId) {
        Intent intent = new Intent("com.galvonex.im.msg.SendMsgManager.UPLOAD_PROGRESS_ACTION");
        intent.putExtra("type", 1);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("compress_succ", success);
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
    }

    private void sendCompressStart(String msgId) {
        Intent intent = new Intent("com.galvonex.im.msg.SendMsgManager.UPLOAD_PROGRESS_ACTION");
        intent.putExtra("type", 0);
        intent.putExtra("msg_id", msgId);
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * FFmpeg fallback. loadBinary and execute are asynchronous, so this returns at once. It
     * re-encodes with libx264 at CRF 28 using the veryfast preset, and -y overwrites any file
     * already at destPath. On success it puts destPath in place of srcPath in item's filePath
     * list, broadcasts success and queues sentItem for upload.
     */
    private void compressVideo(final String srcPath, final String destPath, final SendMessageItem item, final SendMessageItem sentItem) {
        try {
        FFmpeg.getInstance(MelvenixApplication.getContext()).loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onSuccess() {
                Log.d("SendMsgManager", "onSuccess");
                try {
                    FFmpeg.getInstance(MelvenixApplication.getContext()).execute(new String[]{"-y", "-i", srcPath, "-vcodec", "libx264", "-crf", "28", "-preset", "veryfast", destPath}, new ExecuteBinaryResponseHandler() {
                        private boolean progressStarted = false;

                        @Override
                        public void onSuccess(String message) {
                            item.filePath.remove(srcPath);
                            item.filePath.add(destPath);
                            sendCompressResult(true, sentItem.msgId);
                            FileSendQueue.getInstance().send(sentItem);
                        }

                        @Override
                        public void onFailure(String message) {
                            // A failed encode only broadcasts the failure; sentItem is not queued
                            // and no SendResult is posted.
                            sendCompressResult(false, sentItem.msgId);
                        }

                        @Override
                        public void onProgress(String progress) {
                            Log.d("SendMsgManager", "onExecProgress:" + progress);
                            // announce the compression start only once, on the first progress line
                            if (!progressStarted) {
                                // The flag keeps this to one start broadcast per encode, even
                                // though ffmpeg reports many progress lines.
                                sendCompressStart(sentItem.msgId);
                                progressStarted = true;
                            }
                        }


                    });
                } catch (Exception e) {
                    sendCompressResult(false, sentItem.msgId);
                }
            }

            @Override
            public void onFailure() {
                Log.d("SendMsgManager", "onFail");
                sendCompressResult(false, sentItem.msgId);
                ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.msg_video_compress_file_not_support);
            }
        });
        } catch (Exception e) {
            // The ffmpeg binary is not supported on this device.
            sendCompressResult(false, sentItem.msgId);
        }
    }

    /**
     * Synchronized, so routing decisions are serialized; compression callbacks run later, outside
     * this lock. An item with no publicId, groupId or toUserId is dropped without any result.
     * sendTime is set on the caller's item before cloning, so sentItem carries it too.
     */
    public synchronized void sendMessage(SendMessageItem item) {
        if (item == null || (TextUtils.isEmpty(item.publicId) && TextUtils.isEmpty(item.groupId) && TextUtils.isEmpty(item.toUserId))) {
            return;
        }
        if (TextUtils.isEmpty(item.sendTime)) {
            item.sendTime = TimeFormatter.formatMillis(NetworkConfig.getInstance().getServerTime());
        }
        final SendMessageItem sentItem = (SendMessageItem) item.clone();
        if (sentItem.isNeedUpload()) {
            if (!TextUtils.isEmpty(item.param)) {
                try {
                    JSONObject jsonObject = new JSONObject(item.param);
                    String fileId = jsonObject.optString("file_id");
                    // A param that already has a file_id means the file is on the server, so
                    // upload is skipped; unparseable JSON falls through to the upload path.
                    if (!TextUtils.isEmpty(fileId)) {
                        SendMsgQueue.getInstance().send(sentItem);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Compression runs only for a video whose bundle holds a VideoFile with a non-empty
            // path and the compress flag set; every other case uploads the file as it is.
            if (sentItem.isVideo && sentItem.getBundle().containsKey("extra_media_item")) {
                final BMediaFile mediaFile = (BMediaFile) sentItem.getBundle().getSerializable("extra_media_item");
                boolean needCompress = sentItem.getBundle().getBoolean("extra_video_need_compress", false);
                if (mediaFile instanceof VideoFile && needCompress && !TextUtils.isEmpty(mediaFile.getPath())) {
                    final String cacheDir = PathUtils.getVideoCompressDir();
                    File file = new File(cacheDir);
                    // The output directory must exist before either compressor writes into it.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String name = FileNameUtils.getName(mediaFile.getPath());
                    if (TextUtils.isEmpty(name)) {
                        // Fallback name from the thread's CPU time, for example 1234 ms gives
                        // "1234.mp4".
                        name = SystemClock.currentThreadTimeMillis() + ".mp4";
                    }
                    final String targetName = name;
                    VideoCompress.compressVideo(mediaFile.getPath(), cacheDir + targetName, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {
                            sendCompressStart(sentItem.msgId);
                        }

                        @Override
                        public void onProgress(float percent) {

                        }

                        @Override
                        public void onSuccess() {
                            // Puts the compressed file's path in place of the source path in
                            // item's filePath list, broadcasts success, then hands sentItem to the
                            // upload worker.
                            item.filePath.remove(mediaFile.getPath());
                            item.filePath.add(cacheDir + targetName);
                            sendCompressResult(true, sentItem.msgId);
                            FileSendQueue.getInstance().send(sentItem);
                        }

                        @Override
                        public void onFail() {
                            File originFile = null;
                            try {
                                originFile = new File(mediaFile.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 10 * 1024 * 1024 = 10,485,760 bytes. FFmpeg is tried only when the
                            // source is missing or larger than this and the download preference is
                            // on. For example, a 25 MB video with the preference on goes to
                            // FFmpeg, while an 8 MB one ends with a failure broadcast.
                            boolean isProperlySizedFile = originFile != null && originFile.exists() && originFile.length() <= 10 * 1024 * 1024;
                            if (!isProperlySizedFile && AppPrefs.isDownloadFfmpegEnabled()) {
                                compressVideo(mediaFile.getPath(), cacheDir + targetName, item, sentItem);
                            } else {
                                sendCompressResult(false, sentItem.msgId);
                            }
                        }
                    });
                } else {
                    FileSendQueue.getInstance().send(sentItem);
                }
            } else {
                FileSendQueue.getInstance().send(sentItem);
            }
        } else {
            SendMsgQueue.getInstance().send(sentItem);
        }
    }

    /**
     * Lazily creates the list, since the constructor calls this before any field is set up.
     */
    public void addListener(SendMessageListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    /**
     * Type 2 broadcast, called from the upload request's progress listener in FileSendQueue.
     */
    void sendUploadProgress(String msgId, int progress) {
        Intent intent = new Intent("com.galvonex.im.msg.SendMsgManager.UPLOAD_PROGRESS_ACTION");
        intent.putExtra("type", 2);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Clears only queued items in both workers, then calls MsgCacheItem.cancelAllSending; work
     * already uploading or compressing carries on.
     */
    public void cancelAllSending() {
        FileSendQueue.getInstance().clear();
        SendMsgQueue.getInstance().clear();
        MsgCacheItem.cancelAllSending();
    }

    /**
     * Calls each listener on the calling worker or callback thread; the built-in listener then
     * hands the work to an executor.
     */
    void notifyAfterSend(SendResult result) {
        if (mListeners == null) {
            return;
        }
        for (SendMessageListener listener : mListeners) {
            listener.onSendResult(result);
        }
    }

    /**
     * Runs synchronously, and callers invoke it before adding to a queue, so the cache update
     * happens before the worker can take the item.
     */
    void notifyBeforeSend(SendMessageItem item) {
        if (mListeners == null) {
            return;
        }
        for (SendMessageListener listener : mListeners) {
            listener.onMessageQueued(item);
        }
    }
}
