/*
 * Fetches the current focus-push duty state by posting an empty JSON object to the getDutyState
 * endpoint. The reply's state and time are parsed into a BaseFocusPushInfo.
 */
package com.galvonex.ui.activity.focuspush.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专注推送状态数据
 */

public class GetPushFocusStateRequest extends PureJSONRequest<BaseFocusPushInfo> {
    public GetPushFocusStateRequest(Response.ResponseCallback<BaseFocusPushInfo> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/user/getDutyState"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Always sends "{}", since this request takes no parameters.
        return new JSONObject().toString();
    }

    @Override
    protected BaseFocusPushInfo parse(String content) throws ParseException {

        try {
            // An empty reply yields null instead of a parse error.
            if (StringUtils2.isEmpty(content)) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            Logger.d("FocusPush", "GetPushFocusStateRequest:" + json.toString());
            BaseFocusPushInfo result = new BaseFocusPushInfo();
            // A missing state becomes "none" and a missing time becomes 0, so callers always
            // receive a non-null state string.
            result.setState(json.optString("state", "none"));
            result.setTime(json.optLong("time"));
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
