/*
 * Runs a single consumer thread that delivers prepared messages through ImClientManager. send()
 * announces the item to before-send listeners and queues it, while enqueue() can skip that
 * announcement. run() takes items in queue order, strips local-only keys from a clone of the
 * param, and passes it to the client. The client's callback reports each result through
 * SendMsgManager.notifyAfterSend.
 */
package com.galvonex.im.fetch;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.im.client.ImClientManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgQueue extends Thread {
    private AtomicBoolean running;
    private BlockingQueue<SendMessageItem> queue;

    private SendMsgQueue() {
        running = new AtomicBoolean(true);
        queue = new LinkedBlockingQueue<>();
        start();
    }

    private static class SingletonHolder {
        private static final SendMsgQueue instance = new SendMsgQueue();
    }

    public static SendMsgQueue getInstance() {
        return SingletonHolder.instance;
    }

    private void processItem(SendMessageItem item) {
        item = cleanParam(item);
        ImClientManager.getInstance().sendMessage(item, new ResultCallback2<SendResult>() {

            @Override
            public void onResult(SendResult result) {
                SendMsgManager.getInstance().notifyAfterSend(result);
            }
        });
    }

    /**
     * Works on a clone, so the queued item keeps its full param. For example,
     * {"oriPath":"/x.jpg","file_id":"f1","width":100} becomes {"file_id":"f1"}. msgType is kept
     * only when the item's msgType is 14, and a param that is not valid JSON is passed on
     * unchanged.
     */
    private SendMessageItem cleanParam(SendMessageItem item) {
        item = (SendMessageItem) item.clone();
        String param = item.param;
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                if (jsonObject.has("oriPath")) {
                    jsonObject.remove("oriPath");
                }
                if (jsonObject.has("sendOriginImg")) {
                    jsonObject.remove("sendOriginImg");
                }
                if (item.msgType != 14 && jsonObject.has("msgType")) {
                    jsonObject.remove("msgType");
                }
                if (jsonObject.has("width")) {
                    jsonObject.remove("width");
                }
                if (jsonObject.has("height")) {
                    jsonObject.remove("height");
                }
                param = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        item.param = param;
        return item;
    }

    /**
     * FileSendQueue passes false for video results, because the original item was already
     * announced when it entered the upload queue.
     */
    public boolean enqueue(SendMessageItem item, boolean isNeedNotifyBeforeSend) {
        if (queue == null) {
            return false;
        }

        if (isNeedNotifyBeforeSend) {
            SendMsgManager.getInstance().notifyBeforeSend(item);
        }
        return queue.add(item);
    }

    public void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    @Override
    public void run() {
        super.run();
        while (running.get()) {
            try {
                SendMessageItem item = queue.take();
                processItem(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always announces the item to before-send listeners, which cache it before it is queued.
     */
    public boolean send(SendMessageItem item) {
        return enqueue(item, true);
    }
}
