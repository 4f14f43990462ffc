/*
 * Maps JSON objects onto a serializable category record and builds lists of such records from a
 * JSON array. Missing string keys become empty strings and a missing seq becomes 0 through
 * optString and optInt.
 */
package com.galvonex.appcenter.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCategory implements Serializable {
    //分类所属品牌id??
    public String categoryBrandId;
    //分类唯一标识
    public String categoryKey;
    //分类顺序
    public int categorySeq;
    //标签id
    public String categoryId;
    //标签名
    public String categoryName;
    //标签logo
    public String categoryLogo;
    //备注
    public String categoryNote;

    public AppCategory() {
    }

    public AppCategory(JSONObject object) {
        // A null object leaves every field at its default: strings stay null and categorySeq stays
        // 0.
        if (object == null) {
            return;
        }
        categoryBrandId = object.optString("brandId");
        categoryKey = object.optString("key");
        categorySeq = object.optInt("seq");
        categoryId = object.optString("tagId");
        categoryName = object.optString("tagName");
        categoryLogo = object.optString("tagLogoPath");
        categoryNote = object.optString("note");
    }

    public static List<AppCategory> getAppCategorys(JSONArray array) {
        // A null or empty array returns null rather than an empty list, so callers must check for
        // null.
        if (array == null || array.length() <= 0) {
            return null;
        }
        List<AppCategory> appCategories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            AppCategory category = new AppCategory(object);
            // optString never yields null, so this check drops only the elements that
            // optJSONObject could not read as objects, for which the constructor returned early.
            if (category.categoryId != null) {
                appCategories.add(category);
            }
        }
        return appCategories;
    }
}
