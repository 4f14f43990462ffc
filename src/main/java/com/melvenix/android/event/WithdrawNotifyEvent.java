package com.melvenix.android.event;

/**
 * Posted when a message was withdrawn, so the chat shows it as withdrawn.
 */
public class WithdrawNotifyEvent {
    public final String withdrawMsgId;
    public final String withdrawMsgType;
    public final String paramJson;
    public final String content;
    /** The same as withdrawMsgType: "delete" or "replace". */
    public final String operation;
    /** The same as paramJson: the replacement message's parameters (null for "delete"). */
    public final String param;

    public WithdrawNotifyEvent(String withdrawMsgId, String withdrawMsgType, String paramJson, String content) {
        this.withdrawMsgId = withdrawMsgId;
        this.withdrawMsgType = withdrawMsgType;
        this.paramJson = paramJson;
        this.content = content;
        this.operation = withdrawMsgType;
        this.param = paramJson;
    }
}
