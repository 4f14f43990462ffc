/*
 * Contract for sending one message and reporting the outcome through a callback.
 */
package com.galvonex.imsdk.sync;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.result.SendResult;

public interface MessageSender {
    void sendMessage(YunMessage msg, Callback2<SendResult> callback);
}
