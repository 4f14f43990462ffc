/*
 * Chooses one of four request kinds for an outgoing YunMessage and sends it through a
 * SendMessageTask enqueued on IMServiceProxy, with the SendResult delivered to the caller's
 * callback. The choice has two parts. File-style sending is used for msgType 3, or for msgType 14
 * when its JSON param marks it traceless with an inner msgType of 4. Within either style, a
 * non-empty publicId selects the public variant; otherwise the message goes by group and user id.
 * The file builders attach the message's single localPath as the only file.
 */
package com.galvonex.imsdk.api.impl;

import android.text.TextUtils;

import com.galvonex.imsdk.sync.MessageSender;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.SendFileRequest;
import com.galvonex.imsdk.request.SendPublicFileRequest;
import com.galvonex.imsdk.request.SendPublicRequest;
import com.galvonex.imsdk.request.SendRequest;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.SendMessageTask;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendApiImpl extends SyncBase implements MessageSender {

    public SendApiImpl(SyncEngine engine) {
        super.engine = engine;
    }

    private Request buildPublicSendRequest(YunMessage yunMessage, String gid, String pid) {
        SendPublicRequest request = new SendPublicRequest(getEid(), null);
        request.setParams(gid, pid, yunMessage);
        return request;
    }

    private Request buildSendRequest(YunMessage yunMessage, String gid, String uid) {
        SendRequest request = new SendRequest(getEid(), null);
        request.setParams(gid, uid, yunMessage);
        return request;
    }

    /**
     * Example: msgType 3 with an empty publicId goes to buildSendFileRequest(groupId, userId).
     * msgType 1 with publicId "p1" goes to buildPublicSendRequest(groupId, "p1"). msgType 14 is
     * treated as a file only when isTraceless returns true.
     */
    private Request buildRequest(YunMessage yunMessage) {
        if (yunMessage.msgType == 3 || (yunMessage.msgType == 14 && isTraceless(yunMessage))) {
            if (TextUtils.isEmpty(yunMessage.publicId)) {
                return buildSendFileRequest(yunMessage, yunMessage.groupId, yunMessage.userId);
            } else {
                return buildPublicFileRequest(yunMessage, yunMessage.groupId, yunMessage.publicId);
            }
        } else {
            if (TextUtils.isEmpty(yunMessage.publicId)) {
                return buildSendRequest(yunMessage, yunMessage.groupId, yunMessage.userId);
            } else {
                return buildPublicSendRequest(yunMessage, yunMessage.groupId, yunMessage.publicId);
            }
        }
    }

    private Request buildSendFileRequest(YunMessage yunMessage, String gid, String uid) {
        // With no local file path there is nothing to upload, so this returns null instead of a
        // request, and sendMessage passes that null on to SendMessageTask.
        if (yunMessage == null || TextUtils.isEmpty(yunMessage.localPath)) {
            return null;
        }
        List<String> filePaths = new ArrayList<>();
        // The request API takes a list of paths, but exactly one path, the message's localPath, is
        // ever put in it here.
        filePaths.add(yunMessage.localPath);
        SendFileRequest request = new SendFileRequest(getEid(), null);
        request.setParam(gid, uid, filePaths, yunMessage);
        return request;
    }

    private Request buildPublicFileRequest(YunMessage yunMessage, String gid, String pid) {
        if (yunMessage == null || TextUtils.isEmpty(yunMessage.localPath)) {
            return null;
        }
        List<String> filePaths = new ArrayList<>();
        filePaths.add(yunMessage.localPath);
        SendPublicFileRequest request = new SendPublicFileRequest(getEid(), null);
        request.setParam(gid, pid, filePaths, yunMessage);
        return request;
    }

    /**
     * Parses yunMessage.param as JSON and returns true only when "traceless" is true and "msgType"
     * is 4. For example, {"traceless":true,"msgType":4} gives true. If "traceless" is absent or
     * not a boolean, getBoolean throws and the method falls through to false. A missing "msgType"
     * reads as 0 through optInt.
     */
    private static boolean isTraceless(YunMessage yunMessage) {
        try {
            JSONObject jsonObject = new JSONObject(yunMessage.param);
            if (jsonObject.getBoolean("traceless") && jsonObject.optInt("msgType") == 4) {
                return true;
            }
        } catch (Exception e) {
            // Parse failures are only printed; the message is then routed as a non-file message.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void sendMessage(YunMessage yunMessage, Callback2<SendResult> callback) {
        // The request is built on the calling thread before enqueueing, so JSON parsing for
        // traceless messages happens on that thread.
        SendMessageTask task = new SendMessageTask(buildRequest(yunMessage), yunMessage);
        task.setCallback(callback);
        IMServiceProxy.enqueue(task);
    }

}
