/*
 * Posts the automatic sign-in switch to the same personalSet.json endpoint the get request reads.
 * The reply is parsed with the same data.automaticSignIn extraction into an AutoSignInStatus. The
 * switch defaults to false and is changed through setAutomaticSignIn before sending.
 */
package com.galvonex.checkin.request;

import android.text.TextUtils;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.AutoSignInStatus;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DAttendIntelliSignSetRequest extends Request<AutoSignInStatus> {

    /**
     * getParams sends this as the text "true" or "false".
     */
    private boolean automaticSignIn;

    public DAttendIntelliSignSetRequest(Response.ResponseCallback<AutoSignInStatus> callback) {
        super(1, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/personalSet.json"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    public boolean isAutomaticSignIn() {
        return automaticSignIn;
    }

    @Override
    protected AutoSignInStatus parse(String raw) throws ParseException {
        AutoSignInStatus result = null;
        try {
            // A null or empty body returns null here instead of failing.
            if (!TextUtils.isEmpty(raw)) {
                JSONObject json = new JSONObject(raw);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject autojson = data.optJSONObject("automaticSignIn");
                    if(autojson != null){
                        result = new AutoSignInStatus();
                        result.setMsg(autojson.optString("msg"));
                        // Missing keys fall back to status 2, an empty msg and hideView false.
                        result.setStatus(autojson.optInt("status", 2));
                        result.setHideView(autojson.optBoolean("hideView"));
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON error, including a body that is not an object, is wrapped in
            // ParseException.
            throw new ParseException(e);
        }
        return result;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // Read when the form is built, so the last value given to setAutomaticSignIn before
        // sending is the one sent.
        postParam.put("automaticSignIn", String.valueOf(automaticSignIn));
        return postParam;
    }

    public void setAutomaticSignIn(boolean automaticSignIn) {
        this.automaticSignIn = automaticSignIn;
    }
}
