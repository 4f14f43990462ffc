/*
 * Sends the current user's status text and emoji to a gateway path. The package-private
 * constructor and fields let ChangeStatusRequest reuse this request and add its own parameter.
 */
package com.galvonex.contact.status.requests;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存自定义状态: stores the current user's own status text and emoji, so it can be chosen again.
 */
public class UpdateStatusRequest extends Request<Void> {
    String status;
    String emoji;

    public UpdateStatusRequest(Response.ResponseCallback<Void> listener) {
        this("gateway/statusUserService/status/updateCustomStatus", listener);
    }

    UpdateStatusRequest(String path, Response.ResponseCallback<Void> listener) {
        super(1, UrlUtils.getFullUrl(path), listener);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // The response body is ignored, and success is reported with null.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // personId and eid are read from the signed-in user when the params are built.
        params.put("personId", Me.get().id);
        params.put("eid", Me.get().open_eid);
        // An unset status or emoji goes out as an empty string, so these keys are always present,
        // including in ChangeStatusRequest's params.
        params.put("status", status == null ? "" : status);
        params.put("emoji", emoji == null ? "" : emoji);
        return params;
    }
}
