/*
 * Event message entity that copies the base fields from a received message and then reads an event
 * type plus withdrawMsgId and withdrawMsgType from paramJson. Empty, literal "null" or malformed
 * parameters leave these fields unchanged, while keys absent from valid JSON become empty strings.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMsgEntity extends RecMessageItem {

    public String withdrawMsgId;
    public String withdrawMsgType;

    public EventMsgEntity() {
        super();
    }

    /**
     * paramJson is copied before parseParam runs because parsing reads it; a null value skips
     * parsing.
     */
    public EventMsgEntity(RecMessageItem recMessageItem) {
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
            // type is an inherited field, so a successful parse overwrites whatever the base
            // message carried, with an empty string when the key is absent.
            type = json.optString("type");
            withdrawMsgType = json.optString("withdrawMsgType");
            withdrawMsgId = json.optString("withdrawMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
