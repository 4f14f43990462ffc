/*
 * Sets up a message-send task aimed at SyncEngine.host and /send_msg with command id 2,
 * long-connection support on and short-connection support off; its annotation gives an empty host.
 */
package com.galvonex.imsdk.mars.message;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.mars.util.MarsRoute;

@MarsRoute(longConnection = false, needAuth = true, priority = 2,
        host = "", path = "/send_msg")
public class SendMessageDefaultTask extends SendMessageTask {

    public SendMessageDefaultTask(String groupId, String userId, YunMessage msg, Callback2<SendResult> callback) {
        super(groupId, userId, msg, callback);
        setHostAndPath(SyncEngine.host, "/send_msg");
        setCmdId(2);
        setLongSupport(true);
        setShortSupport(false);
    }
}
