/*
 * Writes one attribute by posting {"name": type, "value": value} to the setAttr endpoint, then
 * parses the echoed name and value into a BaseFocusPushInfo. setTypeAndValue must be called before
 * the body is built.
 */
package com.galvonex.ui.activity.focuspush.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置专注推送配置示例
 */

public class SetPushFocusAttrRequest extends PureJSONRequest<BaseFocusPushInfo> {
    private String mType;
    private String mValue;

    public SetPushFocusAttrRequest(Response.ResponseCallback<BaseFocusPushInfo> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/user/setAttr"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", mType);
        map.put("value", mValue);

        return new JSONObject(map).toString();
    }

    @Override
    protected BaseFocusPushInfo parse(String content) throws ParseException {

        try {
            // An empty reply yields a null result.
            if (StringUtils2.isEmpty(content)) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            Logger.d("FocusPush", "SetPushFocusAttrRequest:" + json.toString());
            BaseFocusPushInfo result = new BaseFocusPushInfo();
            // Unlike GetPushFocusAttrRequest, a missing name has no "none" default here, so it
            // becomes an empty string, and so does a missing value.
            result.setType(json.optString("name"));
            result.setValue(json.optString("value"));
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Sets both body fields together, so the name and value sent always come from the same call.
     */
    public void setTypeAndValue(String type, String value) {
        this.mType = type;
        this.mValue = value;
    }
}
