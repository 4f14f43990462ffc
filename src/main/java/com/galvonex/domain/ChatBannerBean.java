package com.galvonex.domain;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A banner pinned on top of a group chat: the group announcement ("NOTICE") or a workflow item
 * ("WORKFLOW"). What it shows travels in {@code params}, a JSON object that {@link #parseParam()}
 * reads; the getters of those values read it on first use.
 */
public class ChatBannerBean implements Serializable {
    private String groupId;
    private String extendUpdateTime;
    private String dynamicType;
    private String personId;
    /**
     * Creation time in epoch milliseconds, as text.
     */
    private String createTime;
    private boolean deleted;
    private String sourceId;
    private String params;

    private transient boolean parsed;
    private String title;
    private String content;
    private String primaryContent;
    private String contentUrl;
    private String thumbUrl;
    private String webpageUrl;
    private String lightAppId;

    /**
     * Reads the shown values from params; missing keys read as "".
     */
    public void parseParam() {
        parsed = true;
        JSONObject json = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                json = new JSONObject(params);
            } catch (JSONException ignored) {
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        title = json.optString("title");
        content = json.optString("content");
        primaryContent = json.optString("primaryContent");
        contentUrl = json.optString("contentUrl");
        thumbUrl = json.optString("thumbUrl");
        webpageUrl = json.optString("webpageUrl");
        lightAppId = json.optString("lightAppId");
    }

    private void ensureParsed() {
        if (!parsed) {
            parseParam();
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getExtendUpdateTime() {
        return extendUpdateTime;
    }

    public void setExtendUpdateTime(String extendUpdateTime) {
        this.extendUpdateTime = extendUpdateTime;
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
        parsed = false;
    }

    public String getTitle() {
        ensureParsed();
        return title;
    }

    public String getContent() {
        ensureParsed();
        return content;
    }

    public String getPrimaryContent() {
        ensureParsed();
        return primaryContent;
    }

    public String getContentUrl() {
        ensureParsed();
        return contentUrl;
    }

    public String getThumbUrl() {
        ensureParsed();
        return thumbUrl;
    }

    public String getWebpageUrl() {
        ensureParsed();
        return webpageUrl;
    }

    public String getLightAppId() {
        ensureParsed();
        return lightAppId;
    }
}
