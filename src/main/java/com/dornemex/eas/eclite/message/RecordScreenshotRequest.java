/*
 * Sends a screen-record report whose content depends on bLightAppRecord. With the flag set, the
 * app id, title and name are sent; otherwise the file id, group id and group name are sent. The
 * same split drives both getParams and getJsonBody, and since isJsonBody returns true, the JSON
 * form is used as the body. The network and user ids travel as headers, and @Data adds Lombok
 * accessors alongside the explicit setters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

import lombok.Data;

@Data
public class RecordScreenshotRequest extends NetRequest {

    /**
     * Every string field starts as an empty string, so unset values are sent as "" rather than
     * null.
     */
    private String mSourceType = "";
    private String mFileId = "";
    private String mGroupId = "";
    private String mGroupName = "";
    private String mAppId = "";
    private String mAppTitle = "";
    private String mAppName = "";
    private String mNetworkId = "";
    private String mUserId = "";
    private boolean bLightAppRecord = false;

    @Override
    public NameValuePair[] getParams() {

        // The params carry the caller's mSourceType text, while the JSON body below computes its
        // own sourceType.
        if (bLightAppRecord) {
            return NameValuePair.of("sourceType", mSourceType)
                    .add("appId", mAppId)
                    .add("appTitle", mAppTitle)
                    .add("appName", mAppName)
                    .toArray();
        }else {
            return NameValuePair.of("sourceType", mSourceType)
                    .add("fileId", mFileId)
                    .add("groupId", mGroupId)
                    .add("groupName", mGroupName)
                    .toArray();
        }
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject obj = new JSONObject();

        // The body ignores mSourceType and lets the flag alone choose the value: 2 for the app
        // branch and 0 otherwise, so, for example, a group screenshot sends sourceType 0.
        int sourceType = 0;

        if (bLightAppRecord) {
            obj.put("appId", mAppId);
            obj.put("appTitle", mAppTitle);
            obj.put("appName", mAppName);
            sourceType = 2;
        } else {
            obj.put("fileId", mFileId);
            obj.put("groupId", mGroupId);
            obj.put("groupName", mGroupName);
            sourceType = 0;
        }

        obj.put("sourceType", sourceType);
        return obj;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/securitycenter/user/recordScreenInfo.json");
    }

    @Override
    public NameValuePair[] getHeaders() {

        // mNetworkId and mUserId have no explicit setters here; Lombok's @Data generates them.
        return NameValuePair.of("networkId", mNetworkId)
                .add("userId", mUserId).toArray();
    }

    public void setMSourceType(String value) {
        mSourceType = value;
    }

    public void setMFileId(String value) {
        mFileId = value;
    }

    public void setMGroupId(String value) {
        mGroupId = value;
    }

    public void setMGroupName(String value) {
        mGroupName = value;
    }

    public void setMAppId(String value) {
        mAppId = value;
    }

    public void setMAppTitle(String value) {
        mAppTitle = value;
    }

    public void setMAppName(String value) {
        mAppName = value;
    }

    public void setBLightAppRecord(boolean value) {
        bLightAppRecord = value;
    }
}
