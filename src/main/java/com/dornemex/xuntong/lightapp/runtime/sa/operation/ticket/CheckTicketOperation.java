/*
 * Bridge operation that requests a ticket for the current page and returns it, with a user-info
 * object, to the page's callback. It first passes the requested API and event lists to the
 * optional PermissionCallback, then fills a CheckTicketRequest from the page's signature
 * parameters and queues it. The reply arrives later on the network callback and is delivered
 * through CallbackDispatcher using the operation's view, pageId and callbackId.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ticket;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ConfigJsData;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CheckTicketRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTicketOperation extends BridgeOperation<ConfigJsData, PermissionCallback> {

    /**
     * Email is always put; the other fields from Me.get() are added only when non-empty, and the
     * network id, user id and company name only when TextUtils finds them non-empty.
     */
    private JSONObject buildUserInfo() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("email", Me.get().email);
        if (Me.get().open_eid.length() > 0)
            jSONObject.put("eid", Me.get().open_eid);
        if (Me.get().open_bizId.length() > 0)
            jSONObject.put("bizId", Me.get().open_bizId);
        if (Me.get().name.length() > 0)
            jSONObject.put("name", Me.get().name);
        if (Me.get().open_photoUrl.length() > 0)
            jSONObject.put("photoUrl", Me.get().open_photoUrl);
        if (Me.get().open_gender.length() > 0)
            jSONObject.put("gender", Me.get().open_gender);
        if (Me.get().oId.length() > 0)
            jSONObject.put("openId", Me.get().oId);

        if (!TextUtils.isEmpty(UserPrefs.getNetworkId())) {
            jSONObject.put("wbnetworkid", UserPrefs.getNetworkId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getWbUserId())) {
            jSONObject.put("wbuserid", UserPrefs.getWbUserId());
        }
        if (!TextUtils.isEmpty(Me.get().getCurrentCompanyName())) {
            jSONObject.put("companyName", Me.get().getCurrentCompanyName());
        }

        return jSONObject;
    }

    @Override
    protected void execute(ConfigJsData params, PermissionCallback callback) {
        // The permission lists are handed on before the network call, whatever its outcome.
        if (null != callback) {
            callback.onPermissionsChecked(params.getJsApiList(), params.getJsEventList());
        }
        CheckTicketRequest request = new CheckTicketRequest(new Response.ResponseCallback<String>() {
            @Override
            protected void onFail(NetworkException e) {
                // A failure sends a result flagged false with the network error's message and no
                // data.
                CallbackDispatcher.getInstance().sendCallback(view, pageId,
                        callbackId, buildResult(false, e.getErrorMessage(), "1", null));
            }

            protected void sendResult(String ticket) {
                JSONObject jSONObject = new JSONObject();
                // If a JSON put throws, the stack trace is printed and the object is still sent
                // with whatever fields were added.
                try {
                    jSONObject.put("ticket", ticket);
                    jSONObject.put("userinfo", buildUserInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                        buildResult(true, "", "1", jSONObject));
            }

            @Override
            protected void onSuccess(String o) {
                sendResult(o);
            }
        });

        // Strip the fragment part of the page URL
        String newUrl = "";
        // Everything from the first '#' on is dropped, so "page.html#top" becomes "page.html"; a
        // null or empty mUrl leaves an empty string.
        if (!TextUtils.isEmpty(mUrl)) {
            int idx = mUrl.indexOf("#");
            if (idx != -1) {
                newUrl = mUrl.substring(0, idx);
            } else {
                newUrl = mUrl;
            }
        }

        request.setAppid(params.getAppId());
        request.setNoncestr(params.getNonceStr());
        request.setSignature(params.getSignature());
        request.setTimestamp(params.getTimeStamp());
        request.setUrl(newUrl);

        // Enqueueing returns at once; the page hears back only through onFail or onSuccess.
        NetworkManager.getInstance().enqueue(request);
    }

}
