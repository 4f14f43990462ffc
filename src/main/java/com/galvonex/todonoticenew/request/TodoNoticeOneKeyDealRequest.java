package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoNoticeOneKeyDealRequest extends PureJSONRequest<Void> {
    public int todoType;

    public TodoNoticeOneKeyDealRequest(int todoType, Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/v1/onekeydealByTodoType"), callback);
        this.todoType = todoType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("todoType", todoType);
        return object.toString();
    }

    @Override
    protected Void parse(String originJson) throws ParseException {
        // The reply body is discarded; only success or failure reaches the callback.
        return null;
    }
}
