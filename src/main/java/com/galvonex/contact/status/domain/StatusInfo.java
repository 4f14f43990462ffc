/*
 * Represents one status entry (text, emoji, type and owner ids) built from JSON, either from a
 * parsed object or from raw text. Both constructors read the same keys with optString. They turn a
 * literal "null" emoji into an empty string. When the app language is not Chinese, they put the
 * English text in place of status. The JSON is kept in jsonObject alongside the parsed fields, and
 * equals lets entries of the same type match by their status text.
 */
package com.galvonex.contact.status.domain;

import android.text.TextUtils;

import com.galvonex.language.LanguageSettings;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 处理状态实体类
 */
public class StatusInfo implements Serializable {
    public static final String SYSTEM = "system"; //系统预设状态
    public static final String CUSTOMER = "custom"; //用户自定义状态
    public static final String THIRD = "third";
    private String eid;
    private String personId;
    //状态
    private String status;
    /*
     *emoji表情的unicode
     *编码如果为"null",
     * 或者null
    * 或者""
     */
    private String emoji;
    //状态所属的类型，系统预置/用户自定义
    private String type;
    /**
     * Holds the JSON the object was built from; the object constructor stores it before the emoji
     * and status changes below, so it keeps the values as received until setJsonObject replaces
     * it.
     */
    private String jsonObject;
    private String status_en;
    private String fromType;

    /**
     * Leaves every field null; values then come only from the setters.
     */
    public StatusInfo() {
    }

    /**
     * A null object leaves every field null.
     */
    public StatusInfo(JSONObject object) {
        if (object != null) {
            eid = object.optString("eid");
            personId = object.optString("personId");
            status = object.optString("status");
            emoji = object.optString("emoji");
            type = object.optString("type");
            status_en = object.optString("status_en");
            jsonObject = object.toString();

            // Only the exact text "null" is cleared to ""; any other value, including an empty
            // one, is kept as read.
            if (!TextUtils.isEmpty(emoji) && TextUtils.equals(emoji, "null")) {
                emoji = "";
            }
            // Outside Chinese, a usable status_en replaces status: status "A" with status_en "B"
            // becomes "B", while status_en "" or "null" keeps "A"; status_en itself is kept
            // unchanged.
            if (!LanguageSettings.isChinese() && !TextUtils.isEmpty(status_en) && !status_en.equals("null")) {
                status = status_en;
            }
        }
    }

    /**
     * Parses the same keys as the object constructor, but jsonObject keeps the given text exactly;
     * if the text is not valid JSON the exception is caught and every field stays null.
     */
    public StatusInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            eid = object.optString("eid");
            personId = object.optString("personId");
            status = object.optString("status");
            emoji = object.optString("emoji");
            type = object.optString("type");
            status_en = object.optString("status_en");
            jsonObject = json;

            if (!TextUtils.isEmpty(emoji) && TextUtils.equals(emoji, "null")) {
                emoji = "";
            }
            if (!LanguageSettings.isChinese() && !TextUtils.isEmpty(status_en) && !status_en.equals("null")) {
                status = status_en;
            }
        } catch (Exception e) {
        }
    }

    public String getEid() {
        return eid;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public String getPersonId() {
        return personId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StatusInfo) {
            StatusInfo item = (StatusInfo) obj;
            if (!TextUtils.isEmpty(type)
                    && !TextUtils.isEmpty(item.type)
                    && type.equals(item.type)) {
                if (!TextUtils.isEmpty(status)
                        && !TextUtils.isEmpty(item.status)) {
                    return status.equals(item.status);
                }
                return true;
            }
            return super.equals(obj);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Only type is used: a status with empty text equals any status of the same type.
        return TextUtils.isEmpty(type) ? 0 : type.hashCode();
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_en() {
        return status_en;
    }

    public String getType() {
        return type;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_en(String status_en) {
        this.status_en = status_en;
    }

    public void setType(String type) {
        this.type = type;
    }
}
