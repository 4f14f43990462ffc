/*
 * Fetches the reminder list from the get_remind API and turns the JSON array reply into
 * SignRemindNewInfo objects with the shared Gson from GsonHolder. getMethod is overridden to
 * return 0, and getPureJSON supplies an empty JSON object as the body.
 */
package com.galvonex.checkin.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAttendGetRemindListRequest extends PureJSONRequest<List<SignRemindNewInfo>> {

    public DAttendGetRemindListRequest(Response.ResponseCallback<List<SignRemindNewInfo>> callback) {
        super(UrlUtils.buildApiUrl("/attendance-signapi/config/remind/get_remind"), callback);
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    protected List<SignRemindNewInfo> parse(String raw) throws ParseException {
        try {
            List<SignRemindNewInfo> result = new ArrayList<>();
            // Null or empty raw gives an empty list, never null, so callers can loop over it
            // without a check.
            if (!TextUtils.isEmpty(raw)) {
                // A reply that is not a JSON array throws here and ends up as ParseException.
                JSONArray jsonArray = new JSONArray(raw);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // Elements that are not JSON objects are skipped. Example: [{...}, 5,
                        // {...}] yields two items.
                        if (obj != null) {
                            // Each element is turned back into text and decoded by Gson, so field
                            // mapping follows Gson's rules for SignRemindNewInfo.
                            SignRemindNewInfo remindInfo2 = GsonHolder.getDefaultGson().fromJson(obj.toString(), SignRemindNewInfo.class);
                            if (remindInfo2 != null) {
                                result.add(remindInfo2);
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
