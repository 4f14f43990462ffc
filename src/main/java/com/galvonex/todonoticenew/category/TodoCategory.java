/*
 * Holds one tag's id, display name and selection flag. A tag is built from a JSON object, where
 * "appid" fills the id and "appname" fills the name. parseTags turns a JSON array into a list of
 * tags and keeps only entries whose id is non-empty. The getters return an empty string in place
 * of null.
 */
package com.galvonex.todonoticenew.category;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoCategory {

    private String tagId = "";
    private String tagName = "";
    private boolean select = false;

    public TodoCategory() {

    }

    /**
     * A null object leaves both fields at their empty-string defaults, so parseTags later skips
     * that tag.
     */
    public TodoCategory(JSONObject jo) {
        if (jo == null)
            return;
        tagId = jo.optString("appid");
        tagName = jo.optString("appname");
    }

    /**
     * Returns null for a null or empty array. It can still return an empty list, for example when
     * no element carries a non-empty "appid".
     */
    public static List<TodoCategory> parseTags(JSONArray ja) {
        if (ja == null || ja.length() <= 0)
            return null;
        List<TodoCategory> tags = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            // optJSONObject gives null for an element that is not an object. That yields a tag
            // with an empty id, which the check below drops.
            JSONObject jo = ja.optJSONObject(i);
            final TodoCategory tag = new TodoCategory(jo);
            if (tag.getTagId() == null || TextUtils.isEmpty(tag.getTagId()))
                continue;
            tags.add(tag);
        }
        return tags;
    }

    public String getTagId() {
        return tagId == null ? "" : tagId;
    }

    public String getTagName() {
        return tagName == null ? "" : tagName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
