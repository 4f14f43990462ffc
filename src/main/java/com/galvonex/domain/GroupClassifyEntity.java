/*
 * Describes a group category, which can be built empty, from an id, a name and a delete flag, or
 * from JSON.
 */
package com.galvonex.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupClassifyEntity implements Serializable {
    public String id;
    public String name;
    public int count;
    public int order;
    public boolean isCanDelete = true;
    public boolean recommend;
    public String groupId;

    public GroupClassifyEntity() {

    }

    public GroupClassifyEntity(String classifyId, String classifyName, boolean isCanDelete) {
        this.id = classifyId;
        this.name = classifyName;
        this.isCanDelete = isCanDelete;
    }

    /**
     * Reads only classifyId, classifyName, count and order. A missing key gives an empty string or
     * 0, and a null object leaves every field at its default. The flags keep their defaults, so
     * isCanDelete stays true and recommend stays false.
     */
    public GroupClassifyEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("classifyId");
            name = jsonObject.optString("classifyName");
            count = jsonObject.optInt("count");
            order = jsonObject.optInt("order");
        }
    }
}
