/*
 * Adds, edits, deletes or queries attendance groups through one attSetGroup.json endpoint, with
 * the operation chosen by an operateType code from the TYPE_ constants. One setParams overload
 * carries a SignGroupInfo and resets paging, and the other sets paging for queries. getParams
 * always sends operateType, start and limit and adds the Gson-serialized group when one is
 * present. parse maps the reply back into a SignGroupInfo.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class DAttendSignGroupRequest extends Request<SignGroupInfo> {


    public static final int TYPE_ADD = 0;
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_DEL = 2;
    public static final int TYPE_QRY = 3;

    private int mOpeType;
    private int mStart;
    private int mLimit;
    private SignGroupInfo mSignGroupInfo;


    public DAttendSignGroupRequest(Response.ResponseCallback<SignGroupInfo> callback) {
        super(1, callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Marks the body as a URL-encoded form, replacing any Content-Type the base map already
        // holds.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }


    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("operateType", String.valueOf(mOpeType));
        params.put("limit", String.valueOf(mLimit));
        params.put("start", String.valueOf(mStart));
        if (null != mSignGroupInfo) {
            params.put("jsonParam", new Gson().toJson(mSignGroupInfo));
        }
        return params;
    }

    @Override
    protected String initUrl() {
        return UrlUtils.getFullUrl("snsapi/" + AppConfig2.getNetwork() + "/attendance/attSetGroup.json");
    }

    public void setParams(int opeType, SignGroupInfo signGroupInfo) {
        mOpeType = opeType;
        mSignGroupInfo = signGroupInfo;
        // This overload resets paging to start 0 and limit 10, so an add, edit or delete sends
        // start=0 and limit=10.
        mStart = 0;
        mLimit = 10;
    }

    /**
     * This overload leaves mSignGroupInfo untouched, so a group set earlier on the same request is
     * still sent as jsonParam.
     */
    public void setParams(int opeType, int start, int limit) {
        mOpeType = opeType;
        mStart = start;
        mLimit = limit;
    }

    @Override
    protected SignGroupInfo parse(String raw) throws ParseException {
        try {
            return new Gson().fromJson(raw, SignGroupInfo.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
