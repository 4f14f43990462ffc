/*
 * Wraps one message's change info as an event. Its toString labels the quickExpr field as "mc".
 */
package com.galvonex.im.event;

import com.galvonex.imsdk.entity.MessageChangeInfo;

/**
 * 单个消息的快消息状态变更事件
 */
public class ReceiveQuickExprEvent {

    public MessageChangeInfo quickExpr;

    public ReceiveQuickExprEvent(MessageChangeInfo mc) {
        this.quickExpr = mc;
    }

    @Override
    public String toString() {
        return "ReceiveQuickExprEvent{" +
                "mc=" + quickExpr +
                '}';
    }
}
