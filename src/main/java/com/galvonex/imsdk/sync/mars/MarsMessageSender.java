/*
 * Sends one message by picking a request or a task from its fields and enqueueing it on
 * MarsServiceProxy. Type 3, or type 14 that isTraceless accepts, goes as a file upload; anything
 * else goes as a plain send. A non-empty publicId selects the public variant of either kind. While
 * the proxy is disconnected, plain non-public sends use a SendMessageTask subclass chosen from
 * AppPrefs instead of a request.
 */
package com.galvonex.imsdk.sync.mars;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.AppPrefs;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.message.SendMessageDefaultTask;
import com.galvonex.imsdk.mars.message.SendMessageDevTask;
import com.galvonex.imsdk.mars.message.SendMessageEntryTask;
import com.galvonex.imsdk.mars.message.SendMessageIpTask;
import com.galvonex.imsdk.mars.message.SendMessageTask;
import com.galvonex.imsdk.mars.request.SingleMessageTask;
import com.galvonex.imsdk.request.SendFileRequest;
import com.galvonex.imsdk.request.SendPublicFileRequest;
import com.galvonex.imsdk.request.SendPublicRequest;
import com.galvonex.imsdk.request.SendRequest;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.sync.MessageSender;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MarsMessageSender extends SyncBase implements MessageSender {

    public MarsMessageSender(SyncEngine engine) {
        this.engine = engine;
    }


    private Request buildPublicRequest(YunMessage msg, String groupId, String publicId) {
        SendPublicRequest request = new SendPublicRequest(getEid(), null);
        request.setParams(groupId, publicId, msg);
        return request;
    }

    private Request buildSendRequest(YunMessage msg, String groupId, String userId) {
        SendRequest request = new SendRequest(getEid(), null);
        request.setParams(groupId, userId, msg);
        return request;
    }

    /**
     * Routes the same way as sendMessage: file or plain first, then public or normal by whether
     * publicId is empty. For example, msgType 3 with an empty publicId gives buildFileRequest with
     * groupId and userId.
     */
    private Request buildRequest(YunMessage msg) {
        if (msg.msgType == 3
                || (msg.msgType == 14 && isTraceless(msg))) {
            if (TextUtils.isEmpty(msg.publicId)) {
                return buildFileRequest(msg, msg.groupId, msg.userId);
            } else {
                return buildPublicFileRequest(msg, msg.groupId, msg.publicId);
            }
        } else {
            if (TextUtils.isEmpty(msg.publicId)) {
                return buildSendRequest(msg, msg.groupId, msg.userId);
            } else {
                return buildPublicRequest(msg, msg.groupId, msg.publicId);
            }
        }
    }

    /**
     * Returns null when the message or its localPath is missing; otherwise the single path goes
     * into a one-item list for the upload request.
     */
    private Request buildFileRequest(YunMessage msg, String groupId, String userId) {
        if (msg == null || TextUtils.isEmpty(msg.localPath)) {
            return null;
        }

        List<String> list = new ArrayList<>();
        list.add(msg.localPath);

        SendFileRequest sendFileRequest = new SendFileRequest(getEid(), null);
        sendFileRequest.setParam(groupId, userId, list, msg);
        return sendFileRequest;
    }

    /**
     * Same null rule as buildFileRequest, addressed by publicId instead of userId.
     */
    private Request buildPublicFileRequest(YunMessage msg, String groupId, String publicId) {
        if (msg == null || TextUtils.isEmpty(msg.localPath)) {
            return null;
        }

        List<String> list = new ArrayList<>();
        list.add(msg.localPath);

        SendPublicFileRequest sendPublicFileRequest = new SendPublicFileRequest(getEid(), null);
        sendPublicFileRequest.setParam(groupId, publicId, list, msg);
        return sendPublicFileRequest;
    }

    /**
     * True only when param parses as JSON with traceless true and an inner msgType of 4. A missing
     * traceless key makes getBoolean throw, which is caught like any parse error and gives false.
     * {"traceless":true} on its own is also false, because optInt returns 0 for the missing
     * msgType.
     */
    private static boolean isTraceless(YunMessage msg) {
        try {
            JSONObject jo = new JSONObject(msg.param);
            boolean traceless = jo.getBoolean("traceless");
            if (!traceless) {
                return false;
            }
            int msgType = jo.optInt("msgType");
            if (msgType == 4) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void sendMessage(YunMessage msg, Callback2<SendResult> callback) {
        Request request = null;
        if (msg.msgType == 3
                || (msg.msgType == 14 && isTraceless(msg))) {
            if (TextUtils.isEmpty(msg.publicId)) {
                request = buildFileRequest(msg, msg.groupId, msg.userId);
            } else {
                request = buildPublicFileRequest(msg, msg.groupId, msg.publicId);
            }
        } else {
            if (TextUtils.isEmpty(msg.publicId)) {
                SendMessageTask task;
                // Without a connection, the task class follows the server type checks in order:
                // default, type two, type eight, then the last branch for anything else.
                if (!MarsServiceProxy.getInstance().isConnected()) {
                    if (AppPrefs.isDefaultServer()) {
                        task = new SendMessageDefaultTask(msg.groupId, msg.userId, msg, callback);
                    } else if (AppPrefs.isServerTypeTwo()) {
                        task = new SendMessageIpTask(msg.groupId, msg.userId, msg, callback);
                    } else if (AppPrefs.isServerTypeEight()) {
                        task = new SendMessageEntryTask(msg.groupId, msg.userId, msg, callback);
                    } else {
                        task = new SendMessageDevTask(msg.groupId, msg.userId, msg, callback);
                    }
                    MarsServiceProxy.getInstance().enqueue(task);
                    // Returning here keeps the request path below from also enqueueing the
                    // message.
                    return;
                } else {
                    request = buildRequest(msg);
                }
            } else {
                request = buildPublicRequest(msg, msg.groupId, msg.publicId);
            }
        }

        // A null request, such as a file message without localPath, sends nothing and never calls
        // the callback. The task gets a request built by buildRequest for the same message.
        if (request != null) {
            SingleMessageTask task = new SingleMessageTask(buildRequest(msg), msg, callback);
            MarsServiceProxy.getInstance().enqueue(task);
        }
    }

}
