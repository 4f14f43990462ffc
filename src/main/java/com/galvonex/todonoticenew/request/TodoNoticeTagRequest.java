package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoNoticeTagRequest extends PureJSONRequest<TodoNoticeTagResult> {
    private int todoType;
    private int queryTodoType;


    public TodoNoticeTagRequest(Response.ResponseCallback<TodoNoticeTagResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/v1/todoapplist"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        object.putOpt("todoType", todoType);
        if (todoType == 2) {
            object.put("queryTodoType", queryTodoType);
        }
        return object.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected TodoNoticeTagResult parse(String originJson) throws ParseException {
        TodoNoticeTagResult result;
        try {
            final JSONObject jsonObject = new JSONObject(originJson);
            result = new TodoNoticeTagResult(jsonObject);
        } catch (JSONException e) {
            // Malformed reply text surfaces as ParseException instead of a JSONException.
            throw new ParseException(e);
        }
        return result;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    public void setQueryTodoType(int queryTodoType) {
        this.queryTodoType = queryTodoType;
    }
}
