package com.galvonex.todonoticenew.request;

import com.galvonex.todonoticenew.category.TodoCategory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoNoticeTagResult {

    private List<TodoCategory> categories;

    public TodoNoticeTagResult(JSONObject obj) {
        // A null object leaves categories null, so getCategories can return null.
        if (obj != null) {
            JSONArray json = obj.optJSONArray("data");
            categories = TodoCategory.parseTags(json);
        }
    }

    public List<TodoCategory> getCategories() {
        return categories;
    }
}
