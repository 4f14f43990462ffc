/*
 * Fetches the selectable check-in reminder entries and turns the JSON array in the response into a
 * list of SignRemindNewInfo. The body sent is an empty JSON object, and getMethod reports method
 * code 0.
 */
package com.galvonex.checkin.request;

import android.text.TextUtils;

import com.melvenix.android.config.NetworkConfig;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

/**
 * 获取可选的提醒时间
 */
public class DAttendGetRemindListRequestOld extends PureJSONRequest<List<SignRemindNewInfo>> {

    public DAttendGetRemindListRequestOld(Response.Listener<List<SignRemindNewInfo>> listener) {
        // The network segment is read only once, here, so a request built before the network
        // changes keeps the old path.
        super(UrlUtils.buildUrl("snsapi/" + NetworkConfig.getNetwork() + "/attendance/get/clockin_new_remind.json"), listener);
    }

    @Override
    public int getMethod() {
        return 0;
    }

    /**
     * @see com.galvonex.networksdk.request.PureJSONRequest#getPureJSON()
     */
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    /**
     * @see com.galvonex.networksdk.request.PureJSONRequest#parse(java.lang.String)
     */
    @Override
    protected List<SignRemindNewInfo> parse(String content) throws ParseException {
        // Null or empty content gives an empty list rather than an error. Elements that are not
        // objects are skipped, because optJSONObject returns null for them. Each object is
        // re-serialized and mapped by Gson, so "[{...}, 5]" yields one entry. Any failure, such as
        // content that is not an array or a Gson mapping error, surfaces as ParseException.
        try {
            List<SignRemindNewInfo> remindTimes = new ArrayList<>();
            if (!TextUtils.isEmpty(content)) {
                JSONArray result = new JSONArray(content);
                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jo = result.optJSONObject(i);
                        if (jo != null) {
                            SignRemindNewInfo signRemindTimeInfo = GsonHolder.getDefaultGson().fromJson(jo.toString(), SignRemindNewInfo.class);
                            if (signRemindTimeInfo != null) {
                                remindTimes.add(signRemindTimeInfo);
                            }
                        }
                    }
                }
            }
            return remindTimes;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
