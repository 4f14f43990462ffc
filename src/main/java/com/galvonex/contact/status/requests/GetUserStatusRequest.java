/*
 * Builds the request for work statuses. The constructor turns a gateway path into a full URL,
 * getHeaders and getParams add the fields sent with it, and parse hands the body to
 * StatusListParser. Subclasses such as GetOneUserStatusRequest reuse all of this and only pass
 * another path to the package-private constructor.
 */
package com.galvonex.contact.status.requests;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取同事的工作状态: the statuses of the company's people changed since lastUpdateTime, or of the
 * given people when personIds is set (comma separated).
 */
public class GetUserStatusRequest extends Request<List<StatusInfo>> {
    /**
     * Stays 0 unless set and is always sent, so an unset value still goes out as "0".
     */
    private long lastUpdateTime;
    private String type;
    private String personIds;

    public GetUserStatusRequest(Response.ResponseCallback<List<StatusInfo>> listener) {
        this("gateway/statusUserService/status/getUserStatus", listener);
    }

    GetUserStatusRequest(String path, Response.ResponseCallback<List<StatusInfo>> listener) {
        super(1, UrlUtils.getFullUrl(path), listener);
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPersonIds(String personIds) {
        this.personIds = personIds;
    }

    @Override
    protected List<StatusInfo> parse(String response) throws ParseException {
        return StatusListParser.parse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the headers the base request supplies instead of replacing them.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh map on each call; eid is read from the signed-in user when the params are built,
        // not when the request was created.
        Map<String, String> params = new HashMap<>();
        params.put("eid", Me.get().open_eid);
        params.put("lastUpdateTime", String.valueOf(lastUpdateTime));
        // type and personIds are left out entirely when unset, rather than sent empty.
        if (type != null) {
            params.put("type", type);
        }
        if (personIds != null) {
            params.put("personIds", personIds);
        }
        return params;
    }
}
