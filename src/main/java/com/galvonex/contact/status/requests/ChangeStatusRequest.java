package com.galvonex.contact.status.requests;

import com.galvonex.networksdk.network.Response;

import java.util.Map;

/**
 * 切换当前状态: makes a status the current user's current one; statusType tells a preset
 * ("system") from the user's own ("custom").
 */
public class ChangeStatusRequest extends UpdateStatusRequest {
    private String statusType;

    public ChangeStatusRequest(Response.ResponseCallback<Void> listener) {
        super("gateway/statusUserService/status/changeStatus", listener);
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("type", statusType == null ? "" : statusType);
        return params;
    }
}
