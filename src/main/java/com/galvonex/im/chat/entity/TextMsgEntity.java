/*
 * Wraps a received text message, including replies and forwarded messages, and derives reply,
 * notify, forward, size and mark-block data from paramJson. The copying constructor takes the
 * source item's fields, reply fields and isMiddle included, then calls parseParam when paramJson
 * is non-null, and only afterwards copies the translation fields. getMsgReplyForShowing relies on
 * isReplyMsg and getReplyPersonName to build a one-line reply preview, falling back to the plain
 * content.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMsgEntity extends RecMessageItem {
    public int width;
    public int height;
    public List<MarkBlock> markBlocks;
    public boolean notifyToAll; //是否提醒所有人

    public String forwardPersonName; //多条转发消息：原始消息发送者
    public String forwardSendTime; // 多条转发消息：原始消息发送时间
    public long forwardSendTimestamp;
    public String forwardGroupName; // 多条转发消息：原始消息发送群名
    public String forwardPersonId;

    /**
     * Leaves every field at its default and does no parsing.
     */
    public TextMsgEntity() {
    }


    public TextMsgEntity(RecMessageItem msgItem) {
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
        this.replyMsgId = msgItem.replyMsgId;
        this.replyPersonName = msgItem.replyPersonName;
        this.replyPersonId = msgItem.replyPersonId;
        this.replySummary = msgItem.replySummary;
        this.replyType = msgItem.replyType;
        this.replyTitle = msgItem.replyTitle;
        this.replyImgUrl = msgItem.replyImgUrl;
        this.replyURI = msgItem.replyURI;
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
        // When parsing runs, values from paramJson replace the reply, notifyType and notifyDesc
        // fields copied above, and keys absent from the JSON overwrite them with an empty string
        // or 0.
        if (paramJson != null) {
            parseParam();
        }
        this.translationState = msgItem.translationState;
        this.translation = msgItem.translation;
        this.translationExtra = msgItem.translationExtra;
    }

    /**
     * 返回要显示的回复消息的内容
     */
    @Override
    public String getMsgReplyForShowing() {
        if (isReplyMsg()) {
            // Example: replyPersonName null and replySummary "ok\nthanks" give "** : okthanks";
            // the regex strips every newline, so the preview has no line breaks.
            StringBuilder sb = new StringBuilder();
            sb.append(getReplyPersonName()).append(" : ");
            if(replySummary != null) {
                sb.append(replySummary.replaceAll("\\n", ""));
            }

            return sb.toString();
        }
        // A message that is not a reply falls back to its content unchanged.
        return content;
    }

    /**
     * 返回回复消息的发送者
     */
    public String getReplyPersonName() {
        return replyPersonName == null ? "**" : replyPersonName;
    }

    /**
     * 是否是回复消息
     */
    @Override
    public boolean isReplyMsg() {
        // An empty replyMsgId, which is what parseParam stores when the key is absent, means the
        // message is not a reply.
        return !TextUtils.isEmpty(replyMsgId);
    }

    @Override
    public void parseParam() {
        if (!TextUtils.isEmpty(this.paramJson) && !TextUtils.equals("null", this.paramJson)) {
            try {
                JSONObject paramJsonObj = new JSONObject(paramJson);
                this.replyMsgId = paramJsonObj.optString("replyMsgId");
                this.replyPersonName = paramJsonObj.optString("replyPersonName");
                this.replyPersonId = paramJsonObj.optString("replyPersonId");
                this.replySummary = paramJsonObj.optString("replySummary");
                // replyType defaults to 1 rather than 0 when the key is missing.
                this.replyType = paramJsonObj.optInt("replyType", 1);
                this.replyTitle = paramJsonObj.optString("replyTitle");
                this.replyImgUrl = paramJsonObj.optString("replyImgUrl");
                this.replyURI = paramJsonObj.optString("replyURI");
                this.replyRootMsgId = paramJsonObj.optString("replyRootMsgId");

                this.notifyType = paramJsonObj.optInt("notifyType");
                this.notifyToAll = paramJsonObj.optBoolean("notifyToAll");
                this.notifyDesc = paramJsonObj.optString("notifyDesc");

                this.forwardPersonName = paramJsonObj.optString("forwardPersonName");
                this.forwardSendTime = paramJsonObj.optString("forwardSendTime");
                this.forwardGroupName = paramJsonObj.optString("forwardGroupName");
                this.forwardSendTimestamp = paramJsonObj.optLong("forwardSendTimestamp");
                this.forwardPersonId = paramJsonObj.optString("forwardPersonId");

                this.width = paramJsonObj.optInt("width");
                this.height = paramJsonObj.optInt("height");
                // Mark blocks are built only while markBlocks is still null, a null parse result
                // becomes an empty list, and a missing desc clears them.
                if (paramJsonObj.has("desc")) {
                    if (markBlocks == null) {
                        markBlocks = MentionMarkHelper.parseMarkBlocks(paramJsonObj.optJSONArray("desc"));
                        if (markBlocks == null) {
                            markBlocks = new ArrayList<>(0);
                        }
                    }
                } else markBlocks = null;

            } catch (JSONException e) {
                // Malformed paramJson throws at the JSONObject constructor, before any field is
                // assigned, so the values copied in the constructor stay.
                e.printStackTrace();
            }

        }
    }

}
