/*
 * Asks the server for the current package id of the running mini-app and tells JS whether the
 * local copy differs from it. handle marks the response pending, prepares a local MiniAppPackage
 * for the app, then enqueues a MiniAppCheckRequest. The request's callback finishes the response
 * later: state 0 when unchanged, 1 when changed, or a silent failure on a network error or null
 * data.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.miniapp.data.MiniAppPackage;
import com.galvonex.web.miniapp.data.MiniAppRemoteData;
import com.galvonex.web.miniapp.source.remote.MiniAppCheckRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 检查是否需要更新小程序
 */
public class MiniAppCheckOperation extends BaseMiniAppOperation {
    /**
     * Holds -1 only until the first successful callback overwrites it with 0 or 1.
     */
    private int state = -1;

    public MiniAppCheckOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws JSONException {
        // The response is marked pending because it is completed later from the network callback,
        // not when handle returns.
        response.setPending(true);
        super.handle(request, response);

        // 生成本地小程序包
        final MiniAppPackage pkg = new MiniAppPackage();
        final String url = "miniapp://" + miniAppContext.getAppId();
        pkg.init(appId, null, url);
        pkg.prepareSourceFile();
        final JSONObject result = new JSONObject();
        MiniAppCheckRequest checkRequest = new MiniAppCheckRequest(
                new Response.ResponseCallback<MiniAppRemoteData>() {
                    @Override
                    protected void onSuccess(MiniAppRemoteData remoteData) {
                        // A null remote result is logged and the request is failed.
                        if (remoteData == null) {
                            WebLogHelper.log("miniapp check result: remoteData is null!");
                            MiniAppCheckOperation.this.response.failSilently("remoteData is null");
                            return;
                        }

                        WebLogHelper.log("miniapp check result: " + remoteData.toString());
                        String newServerPackageId = remoteData.getPid();
                        // 判断时否相同
                        String localSourceFileKey = pkg.getAppId() + "_" + newServerPackageId;
                        boolean isChanged = pkg.isSourceChanged(localSourceFileKey);
                        if (!isChanged) {
                            WebLogHelper.log("miniapp check result: No update required");
                            state = 0;
                        } else {
                            state = 1;
                        }
                        try {
                            // A JSON error here is only printed; the call still succeeds, possibly
                            // with an empty object.
                            result.putOpt("state", state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MiniAppCheckOperation.this.response.succeed(result, true);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        // A network error fails the call silently, passing on the SDK's error
                        // message.
                        MiniAppCheckOperation.this.response.failSilently(e.getErrorMessage());
                    }
                });

        // The server is asked about the same app id the local package was built for.
        checkRequest.setAppId(miniAppContext.getAppId());
        NetworkManager.getInstance().enqueue(checkRequest);
    }
}
