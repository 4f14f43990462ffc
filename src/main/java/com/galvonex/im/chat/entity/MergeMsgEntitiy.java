/*
 * Merged-message entity: copies the base fields from a received message and parses paramJson into
 * a merge id, a title and a merged content string. It has only the copy constructor, so each
 * instance is built from an existing message.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeMsgEntitiy extends RecMessageItem {

    public String title;
    /**
     * Holds the JSON content key, kept apart from the inherited content field so the message's own
     * content is not overwritten.
     */
    public String mergeContent;
    public String mergeId;

    /**
     * All listed base fields are copied before parsing because parseParam reads paramJson; a null
     * paramJson leaves the three merge fields null.
     */
    public MergeMsgEntitiy(RecMessageItem recMessageItem) {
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
        // Empty, literal "null" or malformed JSON leaves mergeId, title and mergeContent
        // unchanged.
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(paramJson);
            mergeId = json.optString("mergeId");
            title = json.optString("title");
            mergeContent = json.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
