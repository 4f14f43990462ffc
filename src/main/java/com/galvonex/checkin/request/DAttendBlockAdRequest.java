/*
 * Posts one "id" field, supplied to the constructor, to the block-activity endpoint. The response
 * body is ignored and the callback gets null as its result.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class DAttendBlockAdRequest extends Request<Void> {

    private String adId;

    public DAttendBlockAdRequest(String adId,Response.ResponseCallback<Void> callback) {
        super(1, UrlUtils.buildUrl("/attendancelight/rest/activity/blockActivity?lappName=attendancelight"), callback);
        this.adId = adId;
    }

    @Override
    protected Void parse(String raw) throws ParseException {
        // Returns null whatever raw holds, so no body can cause a ParseException.
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // A null adId is still put, since HashMap accepts null values.
        postParam.put("id",adId);
        return postParam;
    }

}
