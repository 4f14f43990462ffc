/*
 * Holds a shared-app message: the copy constructor takes the base fields from a received message
 * and then parses paramJson into app, title, link, style and action fields. Within this class
 * parseParam is the only place these fields are set, and it skips empty or literal "null" JSON, so
 * a message without parameters keeps them at their defaults. Keys missing from valid JSON become
 * empty strings or 0 through the opt getters, not null.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppShareMsgEntity extends RecMessageItem {

    public String appParamContent;
    public String appName;

    public String title;
    public String lightAppId;
    public String thumbUrl;
    public String pubAccId;

    public String webpageUrl;
    public int unreadMonitor;
    public String primaryContent;
    public int customStyle;

    public String contentUrl;
    public String actionName;
    public String actionUrl;

    public AppShareMsgEntity() {
        super();
    }

    /**
     * Copies the base fields first and parses last, because parseParam reads the copied paramJson;
     * a null paramJson skips parsing entirely.
     */
    public AppShareMsgEntity(RecMessageItem recMessageItem) {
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
        // An empty string and the literal text "null" both count as having no parameters.
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(paramJson);
            // The JSON content key goes into appParamContent so the inherited content field is not
            // overwritten.
            appParamContent = json.optString("content");
            appName = json.optString("appName");
            title = json.optString("title");
            lightAppId = json.optString("lightAppId");
            thumbUrl = json.optString("thumbUrl");
            pubAccId = json.optString("pubAccId");

            // optInt gives 0 when unreadMonitor or customStyle is missing or cannot be read as a
            // number.
            unreadMonitor = json.optInt("unreadMonitor");
            webpageUrl = json.optString("webpageUrl");
            primaryContent = json.optString("primaryContent");
            customStyle = json.optInt("customStyle");

            contentUrl = json.optString("contentUrl");
            actionName = json.optString("actionName");
            actionUrl = json.optString("actionUrl");
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so on malformed JSON no field
            // changes and the error is just printed.
            e.printStackTrace();
        }
    }
}
