/*
 * Handles the "fullPush" command by logging the whole payload and handing its type and msg string
 * to DelegateHelper.parseFullPushCmd, which does all further handling.
 */
package com.galvonex.im.handler;

import com.galvonex.delegate.DelegateHelper;
import com.galvonex.im.client.BaseCmdHandler;
import com.galvonex.log.Logger;

import org.json.JSONObject;

public class FullPushCmdHandler extends BaseCmdHandler {
    private static final String TAG = "j";

    @Override
    protected void realHandSingleMessage(JSONObject message) {
        Logger.d(TAG, "realHandSingleMessage: " + message.toString());
        String type = message.optString("type");
        String msg = message.optString("msg");
        if (msg != null) {
            // Unlike the direct push handler, msg is passed as a string and the delegate's return
            // value is not used.
            DelegateHelper.INSTANCE.parseFullPushCmd(type, msg);
        }
    }

    @Override
    public String getCmdName() {
        return "fullPush";
    }
}
