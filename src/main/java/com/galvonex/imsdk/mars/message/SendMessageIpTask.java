/*
 * Message-send task routed by its @MarsRoute annotation to a literal IP host at /send_msg, with
 * auth required and priority 2; its constructor adds nothing to SendMessageTask.
 */
package com.galvonex.imsdk.mars.message;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.mars.util.MarsRoute;

@MarsRoute(longConnection = false, needAuth = true, priority = 2,
        host = "203.0.113.10", path = "/send_msg")
public class SendMessageIpTask extends SendMessageTask {

    public SendMessageIpTask(String groupId, String userId, YunMessage msg, Callback2<SendResult> callback) {
        super(groupId, userId, msg, callback);
    }

}
