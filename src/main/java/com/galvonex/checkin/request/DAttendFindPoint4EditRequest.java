/*
 * Posts an attendSetId to findAttendSet4Edit and builds a CheckPointInfo from the parsed JSON
 * object in the reply. setParams must supply the ID before the request is sent.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DAttendFindPoint4EditRequest extends Request<CheckPointInfo> {

    private String attendSetId;


    public void setParams(String attendSetId){
        this.attendSetId = attendSetId;
    }

    public DAttendFindPoint4EditRequest(Response.ResponseCallback<CheckPointInfo> callback) {
        super(1, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/findAttendSet4Edit.json"), callback);
    }

    @Override
    protected CheckPointInfo parse(String raw) throws ParseException {
        try {
            JSONObject json = new JSONObject(raw);
            // Because the catch takes Exception, not only JSONException, a failure inside the
            // CheckPointInfo constructor also becomes a ParseException.
            return new CheckPointInfo(json);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }


    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // A null attendSetId is put as it is.
        postParam.put("attendSetId",attendSetId);
        return postParam;
    }

}
