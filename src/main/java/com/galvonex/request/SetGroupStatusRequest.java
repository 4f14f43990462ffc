/*
 * Sends a group id, a switch name and its value, then reads the integer "status" from the reply
 * into a Result. setParams fills all three fields at once and getPureJSON builds the body from
 * them. parse does not depend on any field.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets one status switch of a group (push, memberAtAll, forbidChangeName, ...) to 0 or 1; the
 * result carries the group's new status bits.
 */
public class SetGroupStatusRequest extends PureJSONRequest<SetGroupStatusRequest.Result> {
    private String groupId;
    private String key;
    private int value;

    public SetGroupStatusRequest(Response.ResponseCallback<Result> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/group/setStatus.action"), callback);
    }

    public void setParams(String groupId, String key, int value) {
        this.groupId = groupId;
        this.key = key;
        this.value = value;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("key", key);
        // value is an int, so it goes out as a JSON number. Values other than 0 and 1 are passed
        // on unchecked.
        json.put("value", value);
        return json.toString();
    }

    @Override
    protected Result parse(String data) throws ParseException {
        Result result = new Result();
        try {
            // optInt gives 0 when "status" is missing or cannot be read as a number, so a result
            // of 0 may mean either case. Only reply text that is not a JSON object raises the
            // exception.
            result.status = new JSONObject(data).optInt("status");
        } catch (JSONException e) {
            throw new ParseException(e);
        }
        return result;
    }

    public static class Result {
        public int status;
    }
}
