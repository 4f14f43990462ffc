/*
 * Holds the outcome of sending one message: the server-side ids and send time, the client-side id
 * used to match the send, a status code, and the YunMessage involved. It extends the raw
 * BaseResult type, so its payload type is left unspecified.
 */
package com.galvonex.imsdk.result;

import com.galvonex.imsdk.entity.YunMessage;

public class SendResult extends BaseResult {

    private int status;

    private String clientMsgId;

    private YunMessage msg;

    private String groupId;

    private String msgId;

    private String sendTime;


    public int getStatus() {
        return status;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public YunMessage getMsg() {
        return msg;
    }

    public void setMessage(YunMessage msg) {
        this.msg = msg;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * Despite its name, this setter writes the status field, which is the value getStatus returns.
     */
    public void setUnreadUserCount(int status) {
        this.status = status;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}
