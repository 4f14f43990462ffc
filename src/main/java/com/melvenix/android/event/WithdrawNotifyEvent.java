package com.melvenix.android.event;

/**
 * Posted when a message was withdrawn, so the chat shows it as withdrawn.
 */
public class WithdrawNotifyEvent {
    public final String withdrawMsgId;
    public final String withdrawMsgType;
    public final String paramJson;
    public final String content;

    public WithdrawNotifyEvent(String withdrawMsgId, String withdrawMsgType, String paramJson, String content) {
        this.withdrawMsgId = withdrawMsgId;
        this.withdrawMsgType = withdrawMsgType;
        this.paramJson = paramJson;
        this.content = content;
    }
}
