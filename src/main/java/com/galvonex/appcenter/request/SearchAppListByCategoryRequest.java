/*
 * Fetches all apps grouped by category: an empty JSON object is posted with the shared appkey and
 * signature headers, and the reply, an array of category objects, is turned into AppCategoryEntity
 * items, each holding its tag fields and its own parsed app list. No fields need setting before
 * the request runs.
 */
package com.galvonex.appcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.appcenter.entity.AppCategoryEntity;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用分类列表
 */

public class SearchAppListByCategoryRequest extends PureJSONRequest<List<AppCategoryEntity>> {

    public SearchAppListByCategoryRequest(Response.ResponseCallback<List<AppCategoryEntity>> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/queryAppListWithCategory"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // No filters are sent; the body is always {}.
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected List<AppCategoryEntity> parse(String response) throws ParseException {
        try {
            JSONArray array = new JSONArray(response);
            List<AppCategoryEntity> entities = new ArrayList<>();
            AppCategoryEntity entity;
            JSONObject jsonObject;
            String tagName;
            int tagId;
            String brandId;
            String key;
            List<AppEntity> appList;
            AppEntity appEntity;
            // Example: [{"tagName":"Office","tagId":3,"appList":[{...},"x"]}] gives one entity
            // with tagId 3, an empty brandId and key, and one app, since "x" is not an object and
            // is skipped.
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for a non-object element, which fails the whole parse as
                // ParseException.
                jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    tagName = jsonObject.optString("tagName");
                    // Missing fields default to an empty string, or 0 for tagId.
                    tagId = jsonObject.optInt("tagId");
                    brandId = jsonObject.optString("brandId");
                    key = jsonObject.optString("key");
                    // A fresh list per category, so categories never share app lists.
                    appList = new ArrayList<>();
                    JSONArray array1 = jsonObject.optJSONArray("appList");
                    // A category without appList keeps the empty list rather than null.
                    if (array1 != null) {
                        for (int j = 0; j < array1.length(); j++) {
                            if (array1.optJSONObject(j) != null) {
                                appEntity = AppEntity.parse(array1.optJSONObject(j));
                                appList.add(appEntity);
                            }
                        }
                    }
                    // Categories keep the order of the reply array.
                    entity = new AppCategoryEntity();
                    entity.setTagName(tagName);
                    entity.setTagId(tagId);
                    entity.setBrandId(brandId);
                    entity.setKey(key);
                    entity.setAppList(appList);
                    entities.add(entity);
                }
            }
            return entities;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
