/*
 * Holds a tag with its add time and a list of external user ids, built either empty or from a JSON
 * object.
 */
package com.galvonex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtFriendTagInfo implements Serializable {
    private String addTime;
    /**
     * Starts as an empty list, so getExtUsers is non-null unless setExtUsers is given null.
     */
    private List<String> extUsers = new ArrayList<>();
    private String tag;

    public ExtFriendTagInfo() {
    }

    /**
     * A null object keeps the empty defaults. Otherwise a missing tag or addTime becomes an empty
     * string through optString, and each array element is stored in its string form, so a number
     * 42 is kept as "42".
     */
    public ExtFriendTagInfo(JSONObject jsonObject) {
        if (null != jsonObject) {
            extUsers.clear();
            tag = jsonObject.optString("tag");
            addTime = jsonObject.optString("addTime");
            JSONArray array = jsonObject.optJSONArray("extUsers");
            if (null != array && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    extUsers.add(array.opt(i).toString());
                }
            }
        }
    }

    public String getAddTime() {
        return addTime;
    }

    public List<String> getExtUsers() {
        return extUsers;
    }

    public String getTag() {
        return tag;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setExtUsers(List<String> extUsers) {
        this.extUsers = extUsers;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
