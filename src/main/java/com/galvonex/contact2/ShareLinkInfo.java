/*
 * Describes a share link: public URL, title, description and error code fields, plus private desc,
 * expiry, remaining valid days and an unlimited-use value behind getters and setters. The fields
 * can be filled by the JSON constructor, and validDays also carries a Gson name mapping.
 */
package com.galvonex.contact2;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ShareLinkInfo {
    public String url;
    public String title;
    public String description;
    /**
     * description and desc are separate fields, filled from the "description" and "desc" keys
     * respectively.
     */
    public int errorCode;
    private String desc;
    private long expireTime; //链接有效期
    /**
     * For Gson deserialization, this field accepts either the validDays or the remainingValidDays
     * key.
     */
    @SerializedName(value = "validDays", alternate = "remainingValidDays")
    private int validDays; //剩余有效天数
    private int unlimited; //是否不限使用次数

    public ShareLinkInfo(JSONObject json) {
        // Null input leaves strings null and numbers 0.
        if (json == null) {
            return;
        }
        url = json.optString("url");
        desc = json.optString("desc");
        title = json.optString("title");
        description = json.optString("description");
        // optInt and optLong return 0 for missing keys, so a 0 here can also mean the key was
        // absent.
        errorCode = json.optInt("errorCode");
        unlimited = json.optInt("unlimited");
        // This constructor reads only the remainingValidDays key; a payload that uses validDays
        // leaves the field 0.
        validDays = json.optInt("remainingValidDays");
        expireTime = json.optLong("expireTime");
    }

    public String getDesc() {
        return desc;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getUnlimited() {
        return unlimited;
    }

    public String getUrl() {
        return url;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setUnlimited(int unlimited) {
        this.unlimited = unlimited;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }
}
