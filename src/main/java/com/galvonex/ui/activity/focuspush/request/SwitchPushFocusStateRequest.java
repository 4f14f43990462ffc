/*
 * Asks the server to switch the focus-push duty state by posting {"state": state} to the
 * switchDutyState endpoint. The reply is parsed into the resulting state and time. setState must
 * be called before the body is built, because the constructor only sets the URL and callback.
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
 * 切换推送状态数据
 */

public class SwitchPushFocusStateRequest extends PureJSONRequest<BaseFocusPushInfo> {
    private String mState;

    public SwitchPushFocusStateRequest(Response.ResponseCallback<BaseFocusPushInfo> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/user/switchDutyState"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", mState);

        return new JSONObject(map).toString();
    }

    @Override
    protected BaseFocusPushInfo parse(String content) throws ParseException {

        try {
            // An empty reply produces null, and malformed JSON produces a ParseException.
            if (StringUtils2.isEmpty(content)) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            Logger.d("FocusPush", "SwitchPushFocusStateRequest:" + json.toString());
            BaseFocusPushInfo result = new BaseFocusPushInfo();
            // A missing state becomes "none" and a missing time becomes 0, so the result's state
            // is never null.
            result.setState(json.optString("state", "none"));
            result.setTime(json.optLong("time"));
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setState(String state) {
        this.mState = state;
    }
}
