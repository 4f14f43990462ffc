/*
 * Asks the server whether the current user is authorized for a given app and reports the answer to
 * the page through CallbackDispatcher. execute builds an AppPersonAuthReq from the page's appId
 * and the signed-in person's id, then sends it asynchronously through NetworkManager. The response
 * callback turns the raw string body into the result payload.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AppPersonAuthReq;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppAuthOperation extends BaseOperation<CheckAppAuthOperation.ParamsData> {

    @Override
    protected void execute(ParamsData params) {
        // A missing payload is answered at once with a failure carrying the js_bridge_2 string
        // resource, and no request is sent.
        if (params == null) {
            CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                    buildResult(false, ResourceUtils.getString(R.string.js_bridge_2), "1", null));
            return;
        }

        AppPersonAuthReq req = new AppPersonAuthReq(new Response.ResponseCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                JSONObject dataJson = null;
                // An empty body, or one that fails to parse, leaves dataJson null, and the page
                // still gets a success result with null data.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        dataJson = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                        buildResult(true, "", "1", dataJson));
            }

            @Override
            protected void onError(NetworkException error) {
                // Network errors become a failure with an empty message, and the exception's
                // details are not passed on to the page.
                CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                        buildResult(false, "", "1", null));
            }
        });
        req.setAppId(params.getAppId());
        req.setPersonId(Me.get().id);
        NetworkManager.getInstance().send(req);
    }

    /**
     * Payload shape for this call. If the page omits appId, it stays null and is set on the
     * request as is.
     */
    public static class ParamsData implements IProguard {
        public String appId;

        public String getAppId() {
            return appId;
        }

    }

}
