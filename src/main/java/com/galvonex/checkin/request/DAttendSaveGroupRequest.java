/*
 * Saves an attendance group's advanced settings: setParams stores a SignGroupSetupInfo, getParams
 * serializes it with Gson into one jsonParam field, and parse returns only the id from the reply.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DAttendSaveGroupRequest extends Request<String> {

    private SignGroupSetupInfo groupInfo;

    public DAttendSaveGroupRequest(Response.ResponseCallback<String> callback) {
        super(1, UrlUtils.getFullUrl("snsapi/" + AppConfig2.getNetwork() + "/attendance/attendanceSetAdvanced.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Gson turns a null groupInfo into the text "null", so calling this before setParams sends
        // jsonParam=null instead of leaving the field out.
        params.put("jsonParam", new Gson().toJson(groupInfo));
        return params;
    }

    public void setParams(SignGroupSetupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    protected String parse(String raw) throws ParseException {
        try {
            JSONObject result = new JSONObject(raw);
            // optString gives an empty string when the reply has no id key.
            return result.optString("id");
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
