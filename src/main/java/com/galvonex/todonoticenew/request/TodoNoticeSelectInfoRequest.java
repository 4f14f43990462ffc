package com.galvonex.todonoticenew.request;

import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.TodoNotice;

import org.json.JSONObject;

public class TodoNoticeSelectInfoRequest extends PureJSONRequest<TodoNotice> {

    public TodoNoticeSelectInfoRequest(Response.ResponseCallback<TodoNotice> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/v1/getNewestTodoInfo"), callback);
    }

    @Override
    public String getPureJSON() {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    protected TodoNotice parse(String originJson) throws ParseException {
        // The raw reply is stored in user prefs before parsing, so it is kept even if obtain fails
        // or returns nothing.
        PrefsManager.getUserPrefs().putString("biz_todo_route_todo_notice_parent", originJson);
        return TodoNotice.obtain(originJson);
    }
}
