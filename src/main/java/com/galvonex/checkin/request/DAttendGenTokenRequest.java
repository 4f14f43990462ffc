/*
 * Requests a clock token by sending an empty JSON object to the generateToken API. The reply is
 * mapped into a DAttendClockTokenBean that holds a time and a token.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.data.DAttendClockTokenBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendGenTokenRequest extends PureJSONRequest<DAttendClockTokenBean> {

    public DAttendGenTokenRequest(Response.ResponseCallback<DAttendClockTokenBean> callback) {
        super(UrlUtils.buildApiUrl("/attendance-clock/generateToken"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The body is always "{}"; no fields are sent.
        return object.toString();
    }

    @Override
    protected DAttendClockTokenBean parse(String raw) throws ParseException {
        try {
            DAttendClockTokenBean bean=null;
            // Null or empty raw gives a null bean instead of an exception.
            if (!StringUtils2.isEmpty(raw)) {
                JSONObject json = new JSONObject(raw);
                bean = new DAttendClockTokenBean();
                // optLong gives 0 and optString gives "" for a missing key, so a reply without
                // them still produces a bean.
                bean.setTime(json.optLong("time"));
                bean.setToken(json.optString("token"));
            }
            return bean;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
