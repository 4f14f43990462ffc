/*
 * Reports a card button click to a robot. The constructor stores the group, robot and click ids,
 * the action and the extra params; getPureJSON writes them into the request JSON, and parse
 * discards the reply.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a robot which button of its card was clicked.
 */
public class PlatformRobotButtonClickRequest extends PureJSONRequest<Void> {
    private String groupId;
    private String robotId;
    private String clickId;
    private String action;
    private JSONObject params;

    public PlatformRobotButtonClickRequest(String groupId, String robotId, String clickId, String action, JSONObject params, Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("gateway/xt-robot/card/buttonClick"), callback);
        this.groupId = groupId;
        this.robotId = robotId;
        this.clickId = clickId;
        this.action = action;
        this.params = params;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("robotId", robotId);
        json.put("clickId", clickId);
        json.put("action", action);
        // params is nested as a JSON object and held by reference, so changes made to it before
        // the body is built appear in the request. A null params drops the key.
        json.put("params", params);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
