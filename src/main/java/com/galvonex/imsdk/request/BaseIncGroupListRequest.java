/*
 * Builds the JSON body of an incremental group-list request from a timestamp and a count, and
 * passes the reply's data string back unparsed; subclasses only choose the endpoint URL. Callers
 * set lastUpdateTime before the body is built, since the field starts out null.
 */
package com.galvonex.imsdk.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The groups changed since lastUpdateTime, at most count of them. The reply's data is passed on
 * as the raw string.
 */
public abstract class BaseIncGroupListRequest extends PureJSONRequest<String> {
    private String lastUpdateTime;
    /**
     * Used as 200 unless setCount is called; the value is sent as given, with no range check.
     */
    private int count = 200;

    public BaseIncGroupListRequest(String url, Response.ResponseCallback<String> callback) {
        super(url, callback);
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null lastUpdateTime makes org.json drop the key, so the body then carries only count
        // and useMS.
        object.put("lastUpdateTime", lastUpdateTime);
        object.put("count", count);
        object.put("useMS", true);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
