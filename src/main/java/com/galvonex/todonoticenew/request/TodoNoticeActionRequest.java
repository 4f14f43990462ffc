package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONObject;

public class TodoNoticeActionRequest extends PureJSONRequest<Void> {
    public String todosourceid;
    /**
     * Each flag defaults to 0 and is always sent, so setting only read = 1 yields actiontype
     * {read:1, deal:0, delete:0, later:0}.
     */
    public int read = 0;
    public int deal = 0;
    public int delete = 0;
    public int later = 0;

    public TodoNoticeActionRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/action.json"), callback);
    }

    @Override
    public String getPureJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("todosourceid", todosourceid);
            JSONObject type = new JSONObject();
            type.put("read", read);
            type.put("deal", deal);
            type.put("delete", delete);
            type.put("later", later);
            object.put("actiontype", type);
        } catch (Exception e) {
        }
        return object.toString();
    }

    @Override
    protected Void parse(String originJson) throws ParseException {
        // The reply body is not read, and the callback's result is null.
        return null;
    }
}
