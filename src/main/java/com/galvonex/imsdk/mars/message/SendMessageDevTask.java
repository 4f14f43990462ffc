/*
 * Message-send task whose host and path are given by its @MarsRoute annotation (short connection,
 * auth required, priority 2, /send_msg); its constructor adds nothing to SendMessageTask.
 */
package com.galvonex.imsdk.mars.message;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.mars.util.MarsRoute;

@MarsRoute(longConnection = false, needAuth = true, priority = 2,
        host = "dev-im.example", path = "/send_msg")
public class SendMessageDevTask extends SendMessageTask {

    public SendMessageDevTask(String groupId, String userId, YunMessage msg, Callback2<SendResult> callback) {
        super(groupId, userId, msg, callback);
    }
}
