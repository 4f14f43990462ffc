/*
 * Sends one add-or-modify operation for a check-in reminder time to the remind endpoint, and
 * returns the response body as a JSONObject. Callers fill the fields through setParams before
 * dispatch, and getParams turns them into string request parameters.
 */
package com.galvonex.checkin.request;

import android.support.annotation.Nullable;

import com.melvenix.android.config.NetworkConfig;
import com.melvenix.android.util.UrlUtils;
import com.melvenix.android.util.StringUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改或增加提醒时间
 */
public class DAttendRemindOpRequestOld extends Request<JSONObject> {

    private int operateType;
    private String remindTime;
    private boolean isRemind;
    @Nullable
    private String id;
    private int remindWeekDate;

    public DAttendRemindOpRequestOld(Response.Listener<JSONObject> listener) {
        super(1, UrlUtils.buildUrl("snsapi/" + NetworkConfig.getNetwork() + "/attendance/set/clockin_new_remind.json"),
                listener);
    }


    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // The id key is sent only when an id is present, so a null or empty id leaves it out. The
        // other four keys are always sent, with booleans as "true" or "false" and ints in decimal.
        // For setParams(null, 2, t, false, 5) the map holds operateType "2", remindTime t,
        // isRemind "false" and remindWeekDate "5".
        if (!StringUtils.isEmpty(id)) {
            map.put("id", id);
        }
        map.put("operateType", String.valueOf(operateType));
        map.put("remindTime", remindTime);
        map.put("isRemind", String.valueOf(isRemind));
        map.put("remindWeekDate", String.valueOf(remindWeekDate));
        return map;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String content) throws ParseException {
        // Content that is not a JSON object raises JSONException, which is rethrown as
        // ParseException.
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    public void setParams(@Nullable String id, int operateType, String remindTime, boolean isRemind, int remindWeekDate) {
        this.id = id;
        this.operateType = operateType;
        this.remindTime = remindTime;
        this.isRemind = isRemind;
        this.remindWeekDate = remindWeekDate;
    }
}
