/*
 * Fetches an access ticket for the current mini-app. handle marks the response pending, lets the
 * base class resolve appId, then enqueues a LightAppAccessReq for that id. On success, the ticket
 * query parameter of the returned URL goes back to JS as {"ticket": ...}. On failure, the call
 * fails silently with the network error message.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp;

import android.app.Activity;
import android.net.Uri;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LightAppAccessReq;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppTicketOperation extends BaseMiniAppOperation {

    public MiniAppTicketOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws JSONException {
        response.setPending(true);
        super.handle(request, response);

        final JSONObject result = new JSONObject();
        LightAppAccessReq req = new LightAppAccessReq(
                new Response.ResponseCallback<LightAppAccessReq.LightAppAccessParam>() {
                    @Override
                    protected void onSuccess(LightAppAccessReq.LightAppAccessParam data) {
                        String url = data.getUrl();
                        Uri uri = Uri.parse(url);
                        // For example, a URL ending in "?ticket=t1" yields {"ticket":"t1"}. If
                        // there is no ticket parameter, getQueryParameter returns null and putOpt
                        // skips the key, so JS receives an empty object.
                        String ticket = uri.getQueryParameter("ticket");
                        try {
                            result.putOpt("ticket", ticket);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MiniAppTicketOperation.this.response.succeed(result, true);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        MiniAppTicketOperation.this.response.failSilently(e.getErrorMessage());
                    }
                });

        // appId is only set once super.handle has run, which is why that call comes first.
        req.setAppid(appId);
        NetworkManager.getInstance().enqueue(req);
    }
}
