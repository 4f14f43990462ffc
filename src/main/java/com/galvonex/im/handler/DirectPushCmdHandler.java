/*
 * Handles the "directPush" command: the nested msg object is offered first to DelegateHelper, and
 * only if the delegate does not consume it is a "msgChg" push with a dataKey of quickExpr or
 * replyCount wrapped in a MessageChangeInfo and sent to MessageChangeHelper. Payloads without a
 * msg object are dropped.
 */
package com.galvonex.im.handler;

import com.galvonex.delegate.DelegateHelper;
import com.galvonex.im.MessageChangeHelper;
import com.galvonex.im.client.BaseCmdHandler;
import com.galvonex.imsdk.entity.MessageChangeInfo;

import org.json.JSONObject;

public class DirectPushCmdHandler extends BaseCmdHandler {
    @Override
    protected void realHandSingleMessage(JSONObject message) {
        String type = message.optString("type");
        JSONObject msg = message.optJSONObject("msg");
        if (msg != null) {
            // A true return means the delegate consumed the push, so the local msgChg handling is
            // skipped.
            if (DelegateHelper.INSTANCE.parseDirectPushCmd(type, msg)) return;
            if ("msgChg".equals(type)) {
                String dataKey = msg.optString("dataKey");
                // Any other dataKey on a msgChg push is ignored.
                if ("quickExpr".equals(dataKey) || "replyCount".equals(dataKey)) {
                    MessageChangeHelper.handleQuickExprAction(new MessageChangeInfo(msg), "direct push arrive");
                }
            }
        }
    }

    @Override
    public String getCmdName() {
        return "directPush";
    }
}
