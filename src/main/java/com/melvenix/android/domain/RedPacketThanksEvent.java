package com.melvenix.android.domain;

/**
 * Asks the open chat to put a reply into its input box (a thank-you for a red packet):
 * {@code mReply} is the text, {@code param} optional JSON (for example the message it replies
 * to, "replyMsgId").
 */
public class RedPacketThanksEvent {
    public final String mReply;
    public final String param;

    public RedPacketThanksEvent(String reply) {
        this(reply, null);
    }

    public RedPacketThanksEvent(String reply, String param) {
        this.mReply = reply;
        this.param = param;
    }
}
