/*
 * Sets a clock-in reminder: setParams stores the reminder fields, getParams sends them as strings,
 * and the reply comes back as a JSONObject.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendRemindOpRequest extends Request<JSONObject> {

    /**
     * These fields hold Java defaults until setParams runs, so a request that was never set sends
     * operateType "0", isRemind "false", remindWeekDate "0", smartWorkDay "false" and a null
     * remindTime.
     */
    private String id;
    private int operateType;
    private String remindTime;
    private boolean isRemind;
    private int remindWeekDate;
    private boolean smartWorkDay;


    public DAttendRemindOpRequest(Response.ResponseCallback<JSONObject> callback) {
        super(1, UrlUtils.getFullUrl("/attendance-signapi/config/remind/set_remind"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // id is left out when StringUtils2.isEmpty reports it empty, so a call with no id sends
        // only the other five fields; every other field is put in every time.
        if (!StringUtils2.isEmpty(id)) {
            params.put("id", id);
        }
        params.put("operateType", String.valueOf(operateType));
        params.put("remindTime", remindTime);
        params.put("isRemind", String.valueOf(isRemind));
        // remindWeekDate is sent as its decimal string, so 62 becomes "62"; the code attaches no
        // meaning to the number itself.
        params.put("remindWeekDate", String.valueOf(remindWeekDate));
        params.put("smartWorkDay", String.valueOf(smartWorkDay));
        return params;
    }

    public void setParams(String id, int operateType, String remindTime, boolean isRemind, int remindWeekDate, boolean smartWorkDay) {
        this.id = id;
        this.operateType = operateType;
        this.remindTime = remindTime;
        this.isRemind = isRemind;
        this.remindWeekDate = remindWeekDate;
        this.smartWorkDay = smartWorkDay;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }
}
