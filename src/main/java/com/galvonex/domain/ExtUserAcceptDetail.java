/*
 * A plain bean for one record that pairs a from and a to user id with a message and its id. Every
 * field is null until it is set, and no value is checked.
 */
package com.galvonex.domain;

public class ExtUserAcceptDetail {
    /**
     * Kept as a raw string; nothing here parses it as a date.
     */
    private String createTime;
    private String fromUserId;
    private String msg;
    private String msgId;
    private String toUserId;

    public String getCreateTime() {
        return this.createTime;
    }

    public String getFromUserId() {
        return this.fromUserId;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public String getToUserId() {
        return this.toUserId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
