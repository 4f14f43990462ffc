/*
 * Red-packet message entity: copies the base fields from a received message and parses paramJson
 * into title, content, app and link fields, template and extension types, and an optional list of
 * ExclusiveRedPacketPerson users. users is rebuilt on each parse with parameters, so it is empty
 * when the users array is absent and stays null when parsing is skipped.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketMsgEntity extends RecMessageItem {

    public String appId;
    public String appName;
    public String webpageUrl;
    public String redpkgContent;
    public String fromAppName;
    public String redpkgExtType;
    public String redpkgTemplateId;
    public String title;

    /**
     * Null until the first parse with parameters; afterwards a list, possibly empty.
     */
    public List<ExclusiveRedPacketPerson> users;

    /**
     * Base fields are copied first because parseParam reads the copied paramJson; a null paramJson
     * skips parsing.
     */
    public RedPacketMsgEntity(RecMessageItem recMessageItem) {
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
        // Created before the try, so malformed JSON leaves users empty instead of null.
        users = new ArrayList<>();
        try {
            final JSONObject json = new JSONObject(paramJson);
            title = json.optString("title");
            redpkgContent = json.optString("content");
            appId = json.optString("appId");
            appName = json.optString("appName");
            webpageUrl = json.optString("webpageUrl");
            redpkgExtType = json.optString("redpkgExtType");
            fromAppName = json.optString("fromAppName");

            // optJSONArray gives null when users is missing or not an array, leaving the list
            // empty.
            JSONArray jsonArray = json.optJSONArray("users");
            // Read before the users loop runs, so it is already set if a user entry fails.
            redpkgTemplateId = json.optString("redpkgTemplateId");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each user needs the wbUseId key; name and avatarUrl default to empty. getString
                    // throws when wbUseId is missing, which stops the loop and keeps only the users added so far.
                    users.add(new ExclusiveRedPacketPerson(jsonArray.getJSONObject(i).getString("wbUseId"),
                            jsonArray.getJSONObject(i).optString("name"), jsonArray.getJSONObject(i).optString("avatarUrl")));
                }
            }
        } catch (JSONException e) {
            // If the JSONObject constructor throws, nothing is read and users stays empty.
            e.printStackTrace();
        }
    }
}
