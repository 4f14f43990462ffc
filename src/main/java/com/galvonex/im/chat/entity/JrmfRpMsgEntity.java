/*
 * Message entity that copies the base fields from a received message and parses paramJson into a
 * red-packet message text, id, numeric type and sender open id. Parsing is skipped for null, empty
 * or literal "null" parameters, and malformed JSON is only printed, so the fields keep their
 * defaults in those cases.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class JrmfRpMsgEntity extends RecMessageItem {
    public String redMessage;
    public int redType;
    /**
     * Filled from the senderOpenId key; the rp prefix exists only on the field name.
     */
    public String rpSenderOpenId;
    public String redId;


    public JrmfRpMsgEntity() {
        super();
    }

    /**
     * Base fields are copied first because parseParam reads the copied paramJson.
     */
    public JrmfRpMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
        content = recMessageItem.content;
        direction = recMessageItem.direction;
        fromClientId = recMessageItem.fromClientId;
        fromUserId = recMessageItem.fromUserId;
        msgId = recMessageItem.msgId;
        msgLen = recMessageItem.msgLen;
        msgType = recMessageItem.msgType;
        nickname = recMessageItem.nickname;
        sendTime = recMessageItem.sendTime;
        sourceMsgId = recMessageItem.sourceMsgId;
        status = recMessageItem.status;
        paramJson = recMessageItem.paramJson;
        ftype = recMessageItem.ftype;
        notifyDesc = recMessageItem.notifyDesc;
        notifyType = recMessageItem.notifyType;
        notifyStatus = recMessageItem.notifyStatus;
        important = recMessageItem.important;
        unReadUserCount = recMessageItem.unReadUserCount;
        clientMsgId = recMessageItem.clientMsgId;
        groupId = recMessageItem.groupId;
        isImg = recMessageItem.isImg;
        isGif = recMessageItem.isGif;
        syncFlag = recMessageItem.syncFlag;

        isMiddle = recMessageItem.isMiddle;
        localPath = recMessageItem.localPath;

        if (null != paramJson) {
            parseParam();
        }
    }

    @Override
    public void parseParam() {
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(paramJson);
            redMessage = json.optString("redMessage");
            redId = json.optString("redId");
            // optInt yields 0 when redType is missing, so an absent type reads the same as type 0.
            redType = json.optInt("redType");
            rpSenderOpenId = json.optString("senderOpenId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
