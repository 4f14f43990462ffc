/*
 * Wraps a received message as a system message. The constructor copies the source item's fields,
 * forces isMiddle to true, and calls parseParam when paramJson is non-null. parseParam reads
 * paramJson as one JSON object: plain strings first, then optional keyword and button arrays, then
 * a desc array that becomes mark blocks. A JSONException stops parsing at the point where it is
 * thrown and is only printed, so fields read earlier keep their new values and later ones stay as
 * they were.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.chat.entity.sysmsg.SysButton;
import com.galvonex.im.chat.entity.sysmsg.SysKeyword;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgEntity extends RecMessageItem implements Serializable {
    public String logo;
    public String keyword;
    public String webpageUrl;
    public String appId;//应用ID
    public String color;
    public String appName;//应用名称
    public String sysType;
    public String originContent;
    public String body;
    public List<SysKeyword> sysKeywords;
    public List<SysButton> sysButtons;
    public List<MarkBlock> markBlocks;

    public SystemMsgEntity(RecMessageItem msgItem) {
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
        // Set to true whatever the source item holds, unlike every other field here, which is
        // copied.
        this.isMiddle = true;
        this.localPath = msgItem.localPath;
        // Parsing runs only for a non-null paramJson; parseParam itself also rejects the empty
        // string and the text "null".
        if (paramJson != null) {
            parseParam();
        }
    }

    @Override
    public void parseParam() {
        if (!TextUtils.isEmpty(this.paramJson) && !TextUtils.equals("null", this.paramJson)) {
            try {

                JSONObject obj = new JSONObject(this.paramJson);
                // optString gives an empty string for a missing key, so absent fields become empty
                // rather than null.
                logo = obj.optString("logo");
                keyword = obj.optString("keyword");
                webpageUrl = obj.optString("webpageUrl");
                appId = obj.optString("appId");
                color = obj.optString("color");
                appName = obj.optString("appName");
                sysType = obj.optString("sysType");
                originContent = obj.optString("originContent");
                body = obj.optString("body");

                // has() is true even for an explicit JSON null, and optJSONArray then returns
                // null, so the loop below checks the array before calling length().
                if (obj.has("keywords")) {
                    JSONArray jsonArray = obj.optJSONArray("keywords");
                    sysKeywords = new ArrayList<>();
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        // getJSONObject throws if an element is not an object, and the catch then
                        // leaves sysKeywords holding only the elements added before it; buttons
                        // and desc are not read.
                        sysKeywords.add(new SysKeyword(jsonArray.getJSONObject(i)));
                    }
                }

                if (obj.has("buttons")) {
                    JSONArray jsonArray = obj.optJSONArray("buttons");
                    sysButtons = new ArrayList<>();
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        sysButtons.add(new SysButton(jsonArray.getJSONObject(i)));
                    }
                }


                if (obj.has("desc")) {
                    // The list is only built while markBlocks is null, so calling parseParam again
                    // keeps the first result; a desc that yields null still becomes an empty list.
                    if (markBlocks == null) {
                        markBlocks = MentionMarkHelper.parseMarkBlocks(obj.optJSONArray("desc"));
                        if (markBlocks == null) {
                            markBlocks = new ArrayList<>(0);
                        }
                    }
                } else markBlocks = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
