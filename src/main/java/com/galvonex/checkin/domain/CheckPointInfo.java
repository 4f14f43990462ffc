package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A check point being set up: place, range in metres, the sign-in and sign-out windows ("HH:mm")
 * and whether it is signed twice or four times a day.
 */
public class CheckPointInfo implements IProguardKeeper, Serializable {
    public String id;
    public String positionName;
    public String positionNameRemark;
    public String address;
    public double lat;
    public double lng;
    public int offset;
    public String startWorkBegin;
    public String startWorkEnd;
    public String endWorkBegin;
    public String endWorkEnd;
    public int clockInSectionTimes;

    public CheckPointInfo() {
    }

    /**
     * Reads the attendance set of a findAttendSet4Edit reply (its "data", or the object itself).
     */
    public CheckPointInfo(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        id = data.optString("id");
        positionName = data.optString("positionName");
        positionNameRemark = data.optString("positionNameRemark");
        address = data.optString("address");
        lat = data.optDouble("lat", 0);
        lng = data.optDouble("lng", 0);
        offset = data.optInt("offset");
        startWorkBegin = data.optString("startWorkBegin");
        startWorkEnd = data.optString("startWorkEnd");
        endWorkBegin = data.optString("endWorkBegin");
        endWorkEnd = data.optString("endWorkEnd");
        clockInSectionTimes = data.optInt("clockInSectionTimes", 2);
    }

    public SignPointInfo toSignPointInfo() {
        SignPointInfo info = new SignPointInfo();
        info.pointId = id;
        info.pointName = positionName;
        info.pointAddress = address;
        info.alias = positionNameRemark;
        return info;
    }
}
