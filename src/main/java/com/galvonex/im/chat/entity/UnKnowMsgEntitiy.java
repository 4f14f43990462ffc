/*
 * Wraps a message of an unrecognized type by copying the source item's fields one by one, isMiddle
 * included.
 */
package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.RecMessageItem;

public class UnKnowMsgEntitiy extends RecMessageItem {
    public UnKnowMsgEntitiy(RecMessageItem msgItem) {
        super(msgItem);
        // Every field is taken as-is from the source item with no defaults or checks, so null
        // values pass through.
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
        // paramJson is copied but never parsed here, unlike the other entity constructors, so it
        // stays raw.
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
    }
}
