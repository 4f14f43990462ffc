/*
 * Sets up a message-send task with a fixed gateway host and /send_msg path, command id 2,
 * long-connection support on and short-connection support off, and no routing annotation.
 */
package com.galvonex.imsdk.mars.message;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.result.SendResult;

public class SendMessageEntryTask extends SendMessageTask {
    public SendMessageEntryTask(String groupId, String userId, YunMessage msg, Callback2<SendResult> callback) {
        super(groupId, userId, msg, callback);
        setHostAndPath("im-gateway.example", "/send_msg");
        setCmdId(2);
        setLongSupport(true);
        setShortSupport(false);
    }
}
