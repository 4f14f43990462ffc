package com.galvonex.todonoticenew.search.source.remote;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoSearchRequest extends PureJSONRequest<TodoNoticeListResult> {

    public String keyword;
    public int page;
    public int pageSize = 10;
    public int todoType;
    public int queryTodoType;

    public TodoSearchRequest() {
        super(UrlUtils.buildUrl("gateway/newtodo/mobile/todo/search"), null);
    }

    // Keyed by todosourceid; entries without a source id or app id are skipped.
    private LinkedHashMap<String, TodoNoticeItem> getTodoNotices(JSONArray jsonArray) {
        // A missing or empty list gives null rather than an empty map, while a list whose entries
        // are all skipped gives an empty map; a repeated source id replaces the earlier item but
        // keeps its first position.
        if (jsonArray != null && jsonArray.length() > 0) {
            LinkedHashMap<String, TodoNoticeItem> mData = new LinkedHashMap<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.optJSONObject(i);
                TodoNoticeItem todoNotice = new TodoNoticeItem(item);
                if (!TextUtils.isEmpty(todoNotice.todosourceid) && !TextUtils.isEmpty(todoNotice.appid)) {
                    mData.put(todoNotice.todosourceid, todoNotice);
                }
            }
            return mData;
        }

        return null;
    }

    @Override
    public String getPureJSON() {
        JSONObject param = new JSONObject();
        try {
            param.put("keywork", keyword);
            param.put("pagenum", page);
            param.put("pagesize", pageSize);
            param.put("todoType", todoType);
            if (todoType == 2) {
                param.put("queryTodoType", queryTodoType);
            }
        } catch (Exception e) {

        }
        // Any exception from put is dropped, so the body holds whatever keys were added before it.
        return param.toString();
    }

    @Override
    protected TodoNoticeListResult parse(String json) throws ParseException {
        TodoNoticeListResult result = new TodoNoticeListResult();
        try {
            JSONObject resp = new JSONObject(json);

            // True only when more equals 1; a missing key reads as 0 and gives false.
            result.more = resp.optInt("more") == 1;
            result.notices = getTodoNotices(resp.optJSONArray("list"));
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or any other failure comes out as a ParseException wrapping the
            // cause.
            throw new ParseException(e);
        }

        return result;
    }
}
