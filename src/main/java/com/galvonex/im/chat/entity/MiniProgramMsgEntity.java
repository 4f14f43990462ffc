/*
 * Mini-program message entity that relies on the base copy constructor for the message fields and
 * parses paramJson into icon, app name, title, content and web page URL.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniProgramMsgEntity extends RecMessageItem {


    public String appIcon;
    public String appName;
    public String miniProgramTitle;
    public String miniProgramContent;
    public String webpageUrl;

    public MiniProgramMsgEntity() {
        super();
    }

    public MiniProgramMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
        // Called unconditionally; null or empty paramJson is handled inside parseParam.
        parseParam();
    }

    @Override
    public void parseParam() {
        JSONObject json = null;
        if (!TextUtils.isEmpty(paramJson)) {
            try {
                json = new JSONObject(paramJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty or unparseable JSON, including the literal text null, leaves json null and all
        // fields unchanged.
        if (json == null) {
            return;
        }
        // The icon comes from the thumbUrl key.
        appIcon = json.optString("thumbUrl");
        appName = json.optString("appName");
        miniProgramTitle = json.optString("title");
        miniProgramContent = json.optString("content");
        webpageUrl = json.optString("webpageUrl");
    }
}
