/*
 * Sends the chosen department IDs, user IDs and an optional group ID to the check-has-group
 * endpoint. The reply is decoded with Gson into Result, which carries two ID lists back. Callers
 * set the fields through the setters before sending, because getParams reads them when it builds
 * the form.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.request.IProguardKeeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DAttendAddSignGroupRequest extends Request<DAttendAddSignGroupRequest.Result> {

    private List<String> deptIds;
    private List<String> userIds;
    private String attSetGroupId;

    public DAttendAddSignGroupRequest(Response.ResponseCallback<Result> callback) {
        // The enterprise ID from AppConfig2 is read once here, so the URL keeps the value it had
        // at construction.
        super(1, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/checkHasAttSetGroup.json"), callback);
    }

    @Override
    protected Result parse(String raw) throws ParseException {
        try {
            String text = raw;
            Gson gson = new Gson();
            // Gson yields null for empty input. Any failure is rethrown as ParseException.
            return gson.fromJson(text, Result.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // A null list leaves the key out. An empty list still sends the key with an empty string.
        // Example: ["d1","d2"] becomes "d1,d2".
        if (deptIds!=null){
            String deptIdString = StringUtils.join(deptIds, ",");
            postParam.put("deptIds",deptIdString);
        }
        if (userIds!=null){
            String userIdString = StringUtils.join(userIds, ",");
            postParam.put("userIds",userIdString);
        }
        if(attSetGroupId!=null)
            postParam.put("attSetGroupId",attSetGroupId);
        return postParam;
    }

    public void setAttSetGroupId(String attSetGroupId) {
        this.attSetGroupId = attSetGroupId;
    }

    public void setDeptIds(List<String> deptIds) {
        this.deptIds = deptIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * Gson fills this class through its private fields. It implements IProguardKeeper.
     */
    public static class Result implements IProguardKeeper {
        private List<String> deptIds;
        private List<String> userIds;

        public List<String> getDeptIds() {
            return deptIds;
        }

        public List<String> getUserIds() {
            return userIds;
        }
    }
}
