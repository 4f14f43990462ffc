/*
 * Wraps a single SendAck given at construction and exposes it read-only through getMessage.
 */
package com.galvonex.im.chat.update;

import com.dornemex.eas.eclite.message.SendAck;

/**
 * SendAck 类包装
 */
public class MessageWrapper {
    private SendAck message;

    public MessageWrapper(SendAck sendAck) {
        this.message = sendAck;
    }

    public SendAck getMessage() {
        return message;
    }
}
