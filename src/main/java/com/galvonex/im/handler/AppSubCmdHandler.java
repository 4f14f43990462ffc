/*
 * Handles the "appSub" push command by passing its lastUpdateTime string, empty when absent,
 * straight to AppCenterServiceFacade.queryListAppFromUserTask with no local comparison.
 */
package com.galvonex.im.handler;

import com.galvonex.im.client.BaseCmdHandler;
import com.galvonex.service.appcenter.AppCenterServiceFacade;

import org.json.JSONObject;

public class AppSubCmdHandler extends BaseCmdHandler {
    @Override
    protected void realHandSingleMessage(JSONObject message) {
        String lastUpdateTime = message.optString("lastUpdateTime");
        AppCenterServiceFacade.queryListAppFromUserTask(lastUpdateTime);
    }

    @Override
    public String getCmdName() {
        return "appSub";
    }
}
