package com.galvonex.todonoticenew.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoNoticeListRequest extends PureJSONRequest<TodoNoticeListResult> {
    public String appId;
    public String todoSourceId;
    public int direction = 0;
    public int pageSize = 10;
    public int todoType = 0;
    public int queryTodoType;
    public int order = -1;

    public TodoNoticeListRequest(Response.ResponseCallback<TodoNoticeListResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/newtodo/mobile/v1/listByTodoType"), callback);
    }

    private LinkedHashMap<String, TodoNoticeItem> getTodoNotices(JSONArray list) {
        if (list == null || list.length() <= 0) {
            return null;
        }
        LinkedHashMap<String, TodoNoticeItem> todoNotices = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            final TodoNoticeItem item = new TodoNoticeItem(json);
            if (!TextUtils.isEmpty(item.todosourceid) && !TextUtils.isEmpty(item.appid)) {
                todoNotices.put(item.todosourceid, item);
            }
        }
        return todoNotices;
    }

    @Override
    public String getPureJSON() {
        JSONObject object = new JSONObject();
        try {
            boolean isEmpty = TextUtils.isEmpty(appId);
            if (!isEmpty) {
                object.put("appId", appId);
            }
            object.put("todoSourceId", todoSourceId);
            object.put("direction", direction);
            object.put("pageSize", pageSize);
            object.put("todoType", todoType);
            if (todoType == 2) {
                object.put("queryTodoType", queryTodoType);
            }
            object.put("order",order);
        } catch (Exception e) {
        }
        return object.toString();
    }

    @Override
    protected TodoNoticeListResult parse(String originJson) throws ParseException {
        TodoNoticeListResult result = new TodoNoticeListResult();
        // An empty reply gives a result with more false and notices left unset rather than an
        // error.
        if (TextUtils.isEmpty(originJson)) {
            result.more = false;
            return result;
        }
        try {
            JSONObject json = new JSONObject(originJson);
            // A missing more key reads as 0, so only an explicit 1 marks further pages.
            result.more = json.optInt("more") == 1;
            JSONArray list = json.optJSONArray("list");
            result.notices = getTodoNotices(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseException(e);
        }

        return result;
    }
}
