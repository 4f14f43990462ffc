/*
 * Builds app-authorization requests and hands each one to the shared NetworkManager. Results reach
 * the caller only through the ResponseCallback it passes in, so the model keeps no state between
 * calls. The methods are independent and can be called in any order.
 */
package com.galvonex.ui.model;

import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AppAuthTypeListRequest;
import com.galvonex.request.AppPersonAuthListReq;
import com.galvonex.request.AppPersonAuthUpdateReq;

import java.util.List;

public class AppAuthModel {

    /**
     * 更改授权状态
     */
    public void updatePersonAuth(String oid, String appId, String eid, int type, int status, Response.ResponseCallback<Void> responseCallback) {
        // All five fields are set before the request is enqueued, so it is complete when handed
        // off. The caller's callback is the only place where success or failure is reported.
        AppPersonAuthUpdateReq appPersonAuthUpdateReq = new AppPersonAuthUpdateReq(responseCallback);
        appPersonAuthUpdateReq.setOid(oid);
        appPersonAuthUpdateReq.setAppId(appId);
        appPersonAuthUpdateReq.setEid(eid);
        appPersonAuthUpdateReq.setType(type);
        appPersonAuthUpdateReq.setStatus(status);
        NetworkManager.getInstance().enqueue(appPersonAuthUpdateReq);
    }

    /**
     * Here type is a String, while updatePersonAuth takes an int type.
     */
    public void loadPersonAuthList(String oid, String openToken, String type, String eid, Response.ResponseCallback<List<AppPersonAuthListReq.PersonAuth>> responseCallback) {
        AppPersonAuthListReq appPersonAuthListReq = new AppPersonAuthListReq(responseCallback);
        appPersonAuthListReq.setOid(oid);
        appPersonAuthListReq.setOpenToken(openToken);
        appPersonAuthListReq.setType(type);
        appPersonAuthListReq.setEid(eid);
        NetworkManager.getInstance().enqueue(appPersonAuthListReq);
    }

    public void loadAuthTypes(Response.ResponseCallback<List<AppAuthTypeListRequest.AuthType>> responseCallback) {
        // The auth-type list needs no parameters, so the request carries only the callback.
        AppAuthTypeListRequest appAuthTypeListRequest = new AppAuthTypeListRequest(responseCallback);
        NetworkManager.getInstance().enqueue(appAuthTypeListRequest);
    }
}
