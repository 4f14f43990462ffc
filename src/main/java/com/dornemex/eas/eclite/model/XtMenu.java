/*
 * Builds a menu tree from JSON: parse reads one node's string fields, then calls itself for every
 * entry of an optional sub array. Nesting depth follows the input. The getters and setters give
 * plain access to the parsed values.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.eas.eclite.model.json2.JsonUtils;

public class XtMenu implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String key;
    private String name;
    private String android;
    private String appid;
    /**
     * Starts as an empty list, so a node without children returns an empty list instead of null,
     * unless setSub is later given null.
     */
    private List<XtMenu> sub = new ArrayList<XtMenu>();
    private String url;

    public static XtMenu parse(JSONObject obj) throws Exception {
        XtMenu menu = new XtMenu();
        menu.id = JsonUtils.getString(obj, "id");
        menu.type = JsonUtils.getString(obj, "type");
        menu.key = JsonUtils.getString(obj, "key");
        menu.name = JsonUtils.getString(obj, "name");
        menu.android = JsonUtils.getString(obj, "android");
        menu.appid = JsonUtils.getString(obj, "appid");
        menu.url = JsonUtils.getString(obj, "url");

        // A missing or JSON-null sub leaves the list empty. Any non-object entry in the array
        // makes getJSONObject throw, and that aborts the whole parse.
        if (obj.has("sub") && !obj.isNull("sub")) {
            JSONArray sub = obj.getJSONArray("sub");
            for (int i = 0; i < sub.length(); i++) {
                JSONObject jsonObject = sub.getJSONObject(i);
                // Children are appended in array order, so menu order matches the JSON order.
                menu.sub.add(parse(jsonObject));
            }
        }
        return menu;
    }

    public String getAndroid() {
        return android;
    }

    public String getAppid() {
        return appid;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<XtMenu> getSub() {
        return sub;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This replaces the list reference itself rather than copying its elements.
     */
    public void setSub(List<XtMenu> sub) {
        this.sub = sub;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
