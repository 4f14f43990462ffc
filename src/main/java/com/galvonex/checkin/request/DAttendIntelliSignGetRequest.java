/*
 * Reads the automatic sign-in setting with method code 0 and no form fields. It takes
 * data.automaticSignIn from the reply and copies it into an AutoSignInStatus.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.AutoSignInStatus;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DAttendIntelliSignGetRequest extends Request<AutoSignInStatus> {

    public DAttendIntelliSignGetRequest(Response.ResponseCallback<AutoSignInStatus> callback) {
        super(0, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/personalSet.json"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected AutoSignInStatus parse(String raw) throws ParseException {
        // Stays null when the reply has no data object, or no automaticSignIn object inside it.
        AutoSignInStatus result = null;
        try {
            // Raw is not checked for emptiness here, unlike in the set request, so an empty body
            // throws and becomes ParseException.
            JSONObject json = new JSONObject(raw);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject autojson = data.optJSONObject("automaticSignIn");
                if(autojson != null){
                    result = new AutoSignInStatus();
                    result.setMsg(autojson.optString("msg"));
                    // Defaults when keys are missing: status 2, msg "" and hideView false.
                    result.setStatus(autojson.optInt("status", 2));
                    result.setHideView(autojson.optBoolean("hideView"));
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return result;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // An empty map: this request sends no fields.
        return postParam;
    }
}
