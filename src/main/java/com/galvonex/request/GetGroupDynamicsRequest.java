/*
 * setParam supplies a group id and a time value, and getPureJSON writes both. parse uses Gson to
 * map the reply's dynamics array into Result as ChatBannerBean items.
 */
package com.galvonex.request;

import com.galvonex.domain.ChatBannerBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The banners (dynamics) of a group changed after the given time.
 */
public class GetGroupDynamicsRequest extends PureJSONRequest<GetGroupDynamicsRequest.Result> {
    private String groupId;
    private long updateTime;

    public GetGroupDynamicsRequest(Response.ResponseCallback<Result> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/group/dynamics.action"), callback);
    }

    public void setParam(String groupId, long updateTime) {
        this.groupId = groupId;
        // updateTime is a primitive long, so it is always sent, as 0 if setParam was never called;
        // the value goes out exactly as the caller passes it.
        this.updateTime = updateTime;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("updateTime", updateTime);
        return json.toString();
    }

    @Override
    protected Result parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, Result.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class Result {
        /**
         * Null when the reply has no dynamics key, so check it before iterating.
         */
        public List<ChatBannerBean> dynamics;
    }
}
