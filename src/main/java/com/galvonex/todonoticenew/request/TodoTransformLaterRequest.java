package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONObject;

public class TodoTransformLaterRequest extends PureJSONRequest<Void> {
    /**
     * Read only in getPureJSON, so it must be set before the body is built.
     */
    public String todosourceid;

    public TodoTransformLaterRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/changeToLater"), callback);
    }

    @Override
    public String getPureJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("todosourceid", todosourceid);
        } catch (Exception e) {
        }
        return object.toString();
    }

    @Override
    protected Void parse(String originJson) throws ParseException {
        return null;
    }
}
