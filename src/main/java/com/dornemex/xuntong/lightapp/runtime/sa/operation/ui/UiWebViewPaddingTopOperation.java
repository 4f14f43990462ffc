/*
 * Reads the top padding from the Paddable that BridgeOperation supplies and answers {"paddingTop":
 * value}; the params are not read.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ui;

import com.dornemex.xuntong.lightapp.runtime.listener.Paddable;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ui.webViewPaddingTop: answers how far the container's header covers the top of the page.
 */
public class UiWebViewPaddingTopOperation extends BridgeOperation<IProguard, Paddable> {

    @Override
    protected void execute(IProguard params, Paddable paddable) {
        // Without a Paddable there is nothing to ask, so the call fails with an empty message.
        if (paddable == null) {
            callbackFail("");
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("paddingTop", paddable.getPaddingTop());
        } catch (JSONException e) {
            callbackFail(e.getMessage());
            return;
        }
        callbackSuccess(result);
    }
}
