/*
 * Wraps a received traceless message. The constructor copies the source item's fields, isMiddle
 * included, and calls parseParam when paramJson is non-null. parseParam reads the inner message's
 * type and content into oriMsgType and oriContent. isTracelessImage then classifies by that inner
 * type rather than by the wrapper's own msgType.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TracelessMsgEntity extends RecMessageItem {
    public int oriMsgType;
    public String oriContent;

    public TracelessMsgEntity(RecMessageItem msgItem) {
        super(msgItem);
        this.content = msgItem.content;
        this.direction = msgItem.direction;
        this.fromClientId = msgItem.fromClientId;
        this.fromUserId = msgItem.fromUserId;
        this.msgId = msgItem.msgId;
        this.msgLen = msgItem.msgLen;
        this.msgType = msgItem.msgType;
        this.nickname = msgItem.nickname;
        this.sendTime = msgItem.sendTime;
        this.sourceMsgId = msgItem.sourceMsgId;
        this.status = msgItem.status;
        this.paramJson = msgItem.paramJson;
        this.ftype = msgItem.ftype;
        this.notifyDesc = msgItem.notifyDesc;
        this.notifyType = msgItem.notifyType;
        this.notifyStatus = msgItem.notifyStatus;
        this.important = msgItem.important;
        this.unReadUserCount = msgItem.unReadUserCount;
        this.clientMsgId = msgItem.clientMsgId;
        this.groupId = msgItem.groupId;
        this.isImg = msgItem.isImg;
        this.isGif = msgItem.isGif;
        this.syncFlag = msgItem.syncFlag;
        this.isMiddle = msgItem.isMiddle;
        this.localPath = msgItem.localPath;
        if (paramJson != null) {
            parseParam();
        }
    }

    public boolean isTracelessImage() {
        // Compares the type read from paramJson, which is 0 when absent or unparsed, so only an
        // explicit msgType of 4 returns true.
        return oriMsgType == 4;
    }

    @Override
    public void parseParam() {
        if (!TextUtils.isEmpty(this.paramJson) && !TextUtils.equals("null", this.paramJson)) {
            try {
                JSONObject paramJsonObj = new JSONObject(paramJson);
                // The JSON keys msgType and content describe the inner message, while this.msgType
                // and this.content keep the outer values.
                oriMsgType = paramJsonObj.optInt("msgType");
                oriContent = paramJsonObj.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
