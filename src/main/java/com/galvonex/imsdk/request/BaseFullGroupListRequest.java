package com.galvonex.imsdk.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the whole group list, from offset, at most count groups. The reply's data is passed
 * on as the raw string.
 */
public abstract class BaseFullGroupListRequest extends PureJSONRequest<String> {
    private int offset;
    private int count = 50;

    public BaseFullGroupListRequest(String url, Response.ResponseCallback<String> callback) {
        super(url, callback);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("offset", offset);
        object.put("count", count);
        object.put("useMS", true);
        return object.toString();
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
