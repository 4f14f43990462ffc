/*
 * Searches groups and people by name. The constructor fills a JSON parameter object with the
 * current user's ids and fixed grouping fields, callers add query fields through put, and
 * getPureJSON sends that object as-is with an openToken header. parse requires a true success flag
 * and a non-empty result string, which it maps to GroupSearchResult with a Gson that skips
 * managerIds. Every other case returns null.
 */
package com.galvonex.search.groupchat.model.remote;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.GroupSearchResult;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 搜索搜索群聊和人插入接口
 */
public class SearchGroupRequest extends PureJSONRequest<GroupSearchResult> {

    /**
     * The object is built once per request and is the exact body sent.
     */
    private JSONObject paramObj = new JSONObject();

    public SearchGroupRequest(Response.ResponseCallback<GroupSearchResult> responseCallback) {
        super(UrlUtils.buildUrl("api/sapphire/c/search/GroupUser/searchGroupInfoByName"), responseCallback);
        // This runs in the constructor, so the fixed fields exist before any put, and a later put
        // with the same key replaces them.
        paramStaticPut();// 拼接不变的字段
    }

    private Gson getSkipGson() {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                if ("managerIds".equals(f.getName())) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        return gson;
    }

    private void paramStaticPut() {
        try {

            // Me.get() is read when the request is constructed, so these ids are fixed from that
            // point on.
            paramObj.put("currentUserId", Me.get().id);
            paramObj.put("currentExtUserId", Me.get().getExtId());
            paramObj.put("fieldlist", "userName,groupName");
            paramObj.put("group", true);
            paramObj.put("group.offset", 0);
            paramObj.put("group.field", new JSONArray().put("groupId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        Logger.d("asos", "SearchGroupRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected GroupSearchResult parse(String response) throws ParseException {
        try {
            if (TextUtils.isEmpty(response)) return null;
            JSONObject jsonObject = new JSONObject(response);
            // An empty body, a missing or false success flag, an empty result and any exception
            // all return null.
            if (!jsonObject.optBoolean("success")) return null;
            String json = jsonObject.optString("result");
            if (TextUtils.isEmpty(json)) return null;
            // optString also turns an object value into its JSON text, so either form reaches
            // Gson.
            return getSkipGson().fromJson(json, GroupSearchResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 方便 后序参数拼接
     */
    public void put(String key, Object value) {
        try {
            // Failures are printed and ignored, so a value that cannot be added is simply left
            // out.
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
