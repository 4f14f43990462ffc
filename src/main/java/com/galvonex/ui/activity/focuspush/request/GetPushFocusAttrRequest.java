/*
 * Posts a JSON body {"name": type} to the getAttr endpoint and parses the reply into a
 * BaseFocusPushInfo carrying a type and value. setType must be called before the request builds
 * its body, because the constructor only sets the URL and callback.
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
 * 获取专注推送配置示例
 */

public class GetPushFocusAttrRequest extends PureJSONRequest<BaseFocusPushInfo> {
    private String mType;

    public GetPushFocusAttrRequest(Response.ResponseCallback<BaseFocusPushInfo> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/user/getAttr"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", mType);

        return new JSONObject(map).toString();
    }

    @Override
    protected BaseFocusPushInfo parse(String content) throws ParseException {

        try {
            // An empty reply yields a null result rather than an error.
            if (StringUtils2.isEmpty(content)) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            Logger.d("FocusPush", "GetPushFocusAttrRequest:" + json.toString());
            BaseFocusPushInfo result = new BaseFocusPushInfo();
            // A missing name becomes "none", and a missing value becomes an empty string.
            result.setType(json.optString("name", "none"));
            result.setValue(json.optString("value"));
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setType(String type) {
        this.mType = type;
    }
}
