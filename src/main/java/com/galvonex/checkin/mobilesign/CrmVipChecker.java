/*
 * Asks the server whether the user is a CRM VIP and reports one boolean to a CrmVipPresenter.
 * sendCrmVipRequest queues a DAttendThirdPartyRequest, and its callback turns a successful body
 * into a flag through isCrmVip, while a network failure reports false.
 */
package com.galvonex.checkin.mobilesign;

import com.galvonex.checkin.request.DAttendThirdPartyRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import org.json.JSONObject;

class CrmVipChecker {
    private CrmVipPresenter listener;

    CrmVipChecker(CrmVipPresenter listener) {
        this.listener = listener;
    }

    /**
     * True only when "success" is true and the "data" object carries crmVip true. For example,
     * {"success":true,"data":{}} gives false, as does a null body or a missing data object.
     */
    private boolean isCrmVip(JSONObject jsonObject){
        if(jsonObject == null){
            return false;
        }
        if(jsonObject.optBoolean("success")){
            if(jsonObject.optJSONObject("data")==null){
                return  false;
            }
            return jsonObject.optJSONObject("data").optBoolean("crmVip");
        }
        return false;
    }

    private Response.ResponseCallback<JSONObject> crmVipCallback =
            new Response.ResponseCallback<JSONObject>() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    boolean isCrmVip = isCrmVip(jsonObject);
                    if(listener != null){
                        listener.onCrmVipResult(isCrmVip);
                    }
                }

                @Override
                protected void onFail(NetworkException exception) {
                    // A failed request is reported as not VIP, so the presenter still gets one
                    // answer.
                    if(listener != null){
                        listener.onCrmVipResult(false);
                    }
                }
            };

    void sendCrmVipRequest() {
        DAttendThirdPartyRequest request = new DAttendThirdPartyRequest(crmVipCallback);
        NetworkManager.getInstance().enqueue(request);
    }
}
